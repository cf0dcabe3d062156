/*
 * Shows the manuals list as a controller that inflates its layout and then hands control to an
 * injected presenter. The presenter calls back into this view to set up widgets, feed items,
 * toggle visibility and request navigation. Items are wrapped in holders that collect in one list,
 * which the recycler adapter receives at setup. Folder and manual rows route their clicks back to
 * the presenter. Navigation starts the list, detail, summary or search activity with extras and a
 * slide transition, and a go-to-page dialog checks the typed page before opening detail.
 */
package br.com.dorratro.features.main.manual

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.dorratro.R
import br.com.dorratro.application.AppConstants
import br.com.dorratro.features.base.BaseController
import br.com.dorratro.features.detail.DetailActivity
import br.com.dorratro.features.list.ItemOptionsListener
import br.com.dorratro.features.list.ListActivity
import br.com.dorratro.features.summary.SummaryActivity
import br.com.dorratro.model.ItemObject
import br.com.dorratro.ui.holder.EmptyListItem
import br.com.dorratro.ui.holder.ListItemHolder
import br.com.dorratro.ui.holder.base.BaseHolder
import br.com.dorratro.ui.holder.base.FlexibleAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.parameter.parametersOf

class ManualController : BaseController(), ManualContract.View, KoinComponent {

    private lateinit var appBarLayout: AppBarLayout
    private lateinit var llError: LinearLayout
    private lateinit var scrollView: NestedScrollView
    private lateinit var rvManuals: RecyclerView
    private lateinit var btnTryAgain: Button
    private lateinit var supportActionBar: ActionBar
    private lateinit var layout: View
    private lateinit var toolbar: Toolbar
    private lateinit var toolbarLayout: CollapsingToolbarLayout
    private lateinit var btnSearch: ImageView
    private lateinit var llLoading: LinearLayout

    /**
     * Koin builds the presenter with this controller as its parameter, and the lazy delegate
     * creates it on first use in onCreateView.
     */
    private val presenter: ManualContract.Presenter by inject { parametersOf(this) }
    /**
     * The adapter receives this list in setupRecyclerView, and addItems appends to it.
     */
    private val holders = mutableListOf<BaseHolder>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        layout = inflater.inflate(R.layout.controller_manuals, container, false)
        // Runs only after layout is assigned, because the setup methods look up their widgets
        // through it.
        presenter.start()

        return layout
    }

    override fun setupButtonListener() {
        btnSearch.setOnClickListener { navigateToSearch() }
        btnTryAgain.setOnClickListener { presenter.refresh() }
    }

    override fun showLoading(show: Boolean) {
        llLoading.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showError(show: Boolean) {
        llError.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showRecyclerView(show: Boolean) {
        rvManuals.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setupToolbar() {
        toolbar = layout.findViewById(R.id.toolbar)
        (activity as AppCompatActivity).setSupportActionBar(null)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)

        // The non-null assertion relies on setSupportActionBar having just installed a bar for the
        // toolbar.
        supportActionBar = (activity as AppCompatActivity).supportActionBar!!
        supportActionBar.title = getString(R.string.title_manuals)
    }

    override fun setupFields() {
        llError = layout.findViewById(R.id.llError)
        scrollView = layout.findViewById(R.id.scrollView)
        llLoading = layout.findViewById(R.id.llLoading)
        btnSearch = layout.findViewById(R.id.btnSearch)
        rvManuals = layout.findViewById(R.id.rvManuals)
        btnTryAgain = layout.findViewById(R.id.btnTryAgain)
        appBarLayout = layout.findViewById(R.id.appBarLayout)
        toolbarLayout = layout.findViewById(R.id.toolbarLayout)
    }

    override fun addItems(items: List<ItemObject>, listener: ItemOptionsListener) {
        // This is the size before appending, so it is where the inserted range starts. For
        // example, with 3 holders already present, new rows begin at position 3.
        val currentPosition = holders.size
        for (item in items) {
            // Null entries are skipped and get no holder.
            if (item != null) {
                // Any type but a folder opens a manual
                val holder = if (item.type == AppConstants.FOLDER) {
                    val listenerView = View.OnClickListener { presenter.openFolder(item) }
                    ListItemHolder(item, listenerView, getContext()!!)
                } else {
                    val listenerView = View.OnClickListener { presenter.openManual(item) }
                    ListItemHolder(item, listener, listenerView, getContext()!!)
                }

                holders.add(holder)
            }
        }

        // The placeholder is added only when there are no holders at all, so an empty first load
        // shows a single empty-folder row.
        if (holders.isEmpty()) {
            val holderText = getString(R.string.message_empty_folder)
            val holderFake = EmptyListItem(holderText, activity!!)
            holders.add(holderFake)
        }

        // The cast assumes setupRecyclerView has already installed a FlexibleAdapter. Without it
        // the adapter is null and the cast throws.
        val adapter: FlexibleAdapter<BaseHolder> = rvManuals.adapter as FlexibleAdapter<BaseHolder>
        adapter.addItems(holders)
        adapter.notifyItemRangeInserted(currentPosition, holders.size)
    }

    override fun setupRecyclerView() {
        // Clearing the list means a fresh adapter starts from position 0.
        holders.clear()
        val layoutManager = LinearLayoutManager(getContext()!!, RecyclerView.VERTICAL, false)
        rvManuals.layoutManager = layoutManager
        rvManuals.setHasFixedSize(true)

        val adapter = FlexibleAdapter<BaseHolder>()
        adapter.setItems(holders)

        rvManuals.adapter = adapter
    }

    override fun navigateToSearch() {
        val intent = Intent(activity!!, ListActivity::class.java)
                .putExtra("showSearchBar", true)

        activity!!.startActivity(intent)
        activity!!.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    override fun navigateToList(folder: ItemObject) {
        val intent = Intent(activity!!, ListActivity::class.java)
                .putExtra("folder", folder)

        activity!!.startActivity(intent)
        activity!!.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    /**
     * The "position" extra carries the zero-based page, and "manualId" identifies the manual.
     */
    override fun navigateToDetail(page: Int, id: String) {
        val intent = Intent(activity!!, DetailActivity::class.java)
                .putExtra("manualId", id)
                .putExtra("position", page)

        activity!!.startActivity(intent)
        activity!!.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    override fun navigateToSummary(id: String) {
        val intent = Intent(activity!!, SummaryActivity::class.java)
                .putExtra("manualId", id)

        activity!!.startActivity(intent)
        activity!!.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    override fun showDialogGoToPage(item: ItemObject, maxPage: Int) {
        val builder = AlertDialog.Builder(activity!!, R.style.DorratroAlertDialogStyle)
        val view = View.inflate(activity!!, R.layout.dialog_go_to_page, null)

        // Because the dialog cannot be cancelled, back presses and outside taps do not close it,
        // so only the buttons do.
        builder.setCancelable(false)
        builder.setView(view)

        val etPage = view.findViewById<EditText>(R.id.etPage)
        // The hint is formatted with maxPage so the user sees the upper bound.
        etPage.hint = activity!!.getString(R.string.message_type_page, maxPage)

        // This button opens the summary instead of a page. A null item id is sent as an empty
        // string.
        builder.setNegativeButton(this.getString(R.string.label_summary)) { di, _ ->
            val id = item.id ?: ""
            navigateToSummary(id)
            di.dismiss()
        }

        builder.setNeutralButton(this.getString(R.string.action_cancel)) { di, _ ->
            di.dismiss()
        }

        builder.setPositiveButton(this.getString(R.string.action_go)) { di, _ ->
            val page = etPage.text.toString().toIntOrNull() ?: RecyclerView.NO_POSITION

            // With maxPage 10, typing "3" opens position 2, while "0" or "12" falls through to the
            // toast.
            if (page in 1..maxPage) {
                val id = item.id ?: ""
                // Detail takes a 0-based position, as on the list screen.
                navigateToDetail(page - 1, id)
                di.dismiss()
            } else {
                // The toast repeats the allowed maximum, and no navigation happens.
                Toast.makeText(activity!!, activity!!.getString(R.string.message_error_page, maxPage), Toast.LENGTH_SHORT).show()
            }
        }

        builder.show()
    }

}
