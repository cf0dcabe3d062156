/*
 * Shows the ordered step names of one manual and sends a tap on a step to the detail screen.
 * onCreate reads the manual id and the from-detail flag from the intent extras, then hands control
 * to the presenter. The presenter calls back into the setup and show methods here to build the
 * toolbar, the retry button and the list. Every way out finishes this activity: it returns a
 * result, starts DetailActivity, or restarts MainActivity in a fresh task.
 */
package br.com.dorratro.features.summary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.dorratro.R
import br.com.dorratro.features.base.BaseActivity
import br.com.dorratro.features.detail.DetailActivity
import br.com.dorratro.features.main.MainActivity
import br.com.dorratro.ui.holder.SummaryItem
import br.com.dorratro.ui.holder.base.FlexibleAdapter
import br.com.dorratro.ui.recycler_view_touch_listener.RecyclerViewTouchListener
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class SummaryActivity : BaseActivity(), SummaryContract.View {

    /**
     * Koin receives this activity as the parameter, so the presenter is built with this screen as
     * its view.
     */
    private val presenter: SummaryContract.Presenter by inject { parametersOf(this) }
    /**
     * Stays empty when the intent lacks the extra; the presenter reads it through getManualId for
     * the first load and for every retry.
     */
    private var manualId = ""
    /**
     * Decides whether a tap hands the position back as a result or opens a new detail screen.
     */
    private var isFromDetail = false
    /**
     * Kept so that a rebuilt list can remove the previous touch listener before it adds a new one.
     */
    private var listener: RecyclerView.OnItemTouchListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_summary)

        val extras = intent.extras
        if (extras != null && extras.containsKey("manualId")) {
            manualId = extras.getString("manualId", "")
        }

        if (extras != null && extras.containsKey("isFromDetail")) {
            isFromDetail = extras.getBoolean("isFromDetail")
        }

        // Must come after setContentView, because the presenter at once calls the setup methods,
        // which look up views in this layout.
        presenter.start()
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }

    override fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = getString(R.string.title_summary)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.manuals_toolbar_menu_with_home, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun setupButtonListener() {
        // Retry reloads the same manual through the presenter, which hides the error panel again
        // when the load starts.
        findViewById<Button>(R.id.btnTryAgain).setOnClickListener { presenter.refresh() }
    }

    override fun showLoading(show: Boolean) {
        findViewById<LinearLayout>(R.id.llLoading).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showError(show: Boolean) {
        findViewById<LinearLayout>(R.id.llError).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showEmptyManual() {
        findViewById<LinearLayout>(R.id.llEmptyManual).visibility = View.VISIBLE
    }

    /**
     * CLEAR_TASK with NEW_TASK and CLEAR_TOP starts MainActivity in a fresh task, dropping every
     * screen above it, not just this one.
     */
    override fun navigateToHome() {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        this.startActivity(intent)
        finish()
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == android.R.id.home -> {
                // Up navigation reports RESULT_CANCELED, so a caller waiting for a step position
                // receives none.
                setResult(Activity.RESULT_CANCELED)
                finish()
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
            }
            item.itemId == R.id.btnHome -> presenter.toHome()
        }
        // Returns true for every item, including items that match neither branch.
        return true
    }

    override fun setupRecyclerView(summary: List<String>) {
        val rvSteps = findViewById<RecyclerView>(R.id.rvSteps)
        rvSteps.setHasFixedSize(true)
        rvSteps.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        val steps = arrayListOf<SummaryItem>()

        summary.forEachIndexed { index: Int, action: String ->
            val canDraw = index >= summary.size - 1
            // Steps are numbered from 1, so index 0 shows as step 1.
            steps.add(SummaryItem(action, index + 1, canDraw, this))
        }
        val adapter = FlexibleAdapter<SummaryItem>()
        adapter.setItems(steps)
        rvSteps.adapter = adapter

        // A refresh calls this method again on the same RecyclerView; without this removal each
        // reload would add another listener, and one tap would fire several navigations.
        if (this.listener != null) {
            rvSteps.removeOnItemTouchListener(this.listener!!)
        }
        //Click listener to open the selected step in detail
        this.listener = RecyclerViewTouchListener(this, rvSteps, object :
            RecyclerViewTouchListener.ClickListener {
            override fun onClick(view: View, position: Int) {
                if (isFromDetail) {
                    returnToDetail(position)
                } else {
                    navigateToDetail(position)
                }
            }

            override fun onLongClick(view: View, position: Int) {
                // nothing to do
            }
        })
        rvSteps.addOnItemTouchListener(this.listener!!)
    }

    private fun returnToDetail(position: Int) {
        // The caller receives the tapped position under the key "position".
        setResult(Activity.RESULT_OK, Intent().putExtra("position", position))
        finish()
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

    private fun navigateToDetail(position: Int) {
        startActivity(
            Intent(this, DetailActivity::class.java)
                .putExtra("manualId", manualId)
                .putExtra("position", position)
        )
        // Because this activity finishes here, going back from the new detail screen does not
        // return to this list.
        finish()
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    override fun getManualId(): String = manualId

    override fun setupInfo(info: String) {
        findViewById<TextView>(R.id.tvCategory).text = info
    }
}
