/*
 * Shows one level of a folder tree of folders and manuals, with an optional search bar and a
 * header image taken from the folder passed in the intent extras. Loading, filtering and
 * navigation choices go to the injected presenter, and the ListContract.View callbacks redraw the
 * loading, error and list views. The fields folder, folderTitle and allCategories are filled from
 * extras before presenter.start() runs, because getFolder, isAllCategories and the toolbar setup
 * read them. The fields expanded and errorImage are shared by the app bar listener, setupToolbar
 * and onCreateOptionsMenu to choose between white and dark icons and between the two menu
 * variants.
 */
package br.com.dorratro.features.list

import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.dorratro.R
import br.com.dorratro.application.AppConstants
import br.com.dorratro.features.base.BaseActivity
import br.com.dorratro.features.detail.DetailActivity
import br.com.dorratro.features.main.MainActivity
import br.com.dorratro.features.summary.SummaryActivity
import br.com.dorratro.model.ItemObject
import br.com.dorratro.ui.holder.EmptyListItem
import br.com.dorratro.ui.holder.ListItemHolder
import br.com.dorratro.ui.holder.base.BaseHolder
import br.com.dorratro.ui.holder.base.FlexibleAdapter
import br.com.dorratro.utils.AppBarStateChangeListener

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout

import kotlinx.android.synthetic.main.activity_list.*

import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class ListActivity : BaseActivity(), ListContract.View {
    // folders control
    private var showSearch = false
    private var folder: ItemObject? = null
    private var allCategories = false
    private var folderTitle = ""

    /**
     * Converts dp to pixels with the system display density and rounds by adding 0.5 before
     * truncating; at density 2.75, 130 dp gives 357.5 + 0.5 = 358 px.
     */
    private fun getDp(dp: Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    // layout control
    private var text = ""
    /**
     * Stays true until the app bar reports COLLAPSED, and goes back to true for any other state;
     * onCreateOptionsMenu uses it to pick the white menu.
     */
    private var expanded = true
    /**
     * Becomes true when the folder has no image or Glide fails to load it; after that, app bar
     * state changes stop swapping icons and the menu always uses the dark variant.
     */
    private var errorImage = false

    // dependencies injection
    internal val presenter: ListContract.Presenter by inject { parametersOf(this) }

    // holders
    private var lastSearch = 0
    /**
     * Cleared and rebuilt on every setupRecyclerView call, so the list only ever holds the latest
     * items.
     */
    private val holders = mutableListOf<BaseHolder>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)

        // Extras are optional; without them the search bar stays hidden, folder stays null and the
        // default manuals title is used.
        intent.extras?.let { bundle ->
            bundle.getBoolean("showSearchBar", false).apply {
                this@ListActivity.showSearch = this
                // This is safe to call here only because setContentView has already inflated the
                // search views.
                if (this@ListActivity.showSearch) showSearchBar()
            }
            // A value under "folder" that is not an ItemObject makes this cast throw a
            // ClassCastException.
            folder = bundle.get("folder") as ItemObject?
            folder?.title?.let { title ->
                folderTitle = title
            }
            allCategories = bundle.getBoolean("allCategories", false)
        }

        // Runs last so the presenter sees the folder and flags read above.
        presenter.start()
    }

    override fun setupButtonListener() {
        btnSearch.setOnClickListener { showSearchBar() }
        btnClear.setOnClickListener {
            // The first press empties a non-empty query, which also triggers the text listener
            // with an empty string; a press on an empty field hides the bar.
            if (this.etSearch.text.toString().isNotEmpty()) this.etSearch.setText("")
            else hideSearchBar()
        }
        // Retry reloads with the current query, so a failed search is repeated as typed.
        btnTryAgain.setOnClickListener { presenter.refresh(this.etSearch.text.toString()) }
    }

    override fun setupFieldListener() {
        this.etSearch.addTextChangedListener(EditTextListener(this) {
            // Kept so setupRecyclerView can tell an empty search result from an empty folder.
            text = it
            presenter.filter(it)
        })

        this.appBarLayout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                when (state) {
                    State.COLLAPSED -> {
                        expanded = false
                        // When collapsed, the bar gets an opaque white background and dark icons;
                        // the icons stay unchanged when there is no header image.
                        val colorDrawable = ColorDrawable(ContextCompat.getColor(this@ListActivity, R.color.white))
                        supportActionBar?.setBackgroundDrawable(colorDrawable)
                        if (!errorImage) {
                            supportActionBar?.setHomeAsUpIndicator(ContextCompat.getDrawable(this@ListActivity, R.drawable.ic_back))
                            btnSearch.setImageDrawable(ContextCompat.getDrawable(this@ListActivity, R.drawable.ic_search))
                        }
                    }
                    else -> {
                        expanded = true
                        val colorDrawable =
                            ColorDrawable(ContextCompat.getColor(this@ListActivity, android.R.color.transparent))
                        supportActionBar?.setBackgroundDrawable(colorDrawable)
                        if (!errorImage) {
                            supportActionBar?.setHomeAsUpIndicator(ContextCompat.getDrawable(this@ListActivity, R.drawable.ic_back_white))
                            btnSearch.setImageDrawable(ContextCompat.getDrawable(this@ListActivity, R.drawable.ic_search_white))
                        }
                    }
                }
                // Forces onCreateOptionsMenu to run again so the menu variant follows the new
                // expanded value.
                invalidateOptionsMenu()
            }
        })
    }

    override fun navigateToDetail(page: Int, manualId: String) {
        startActivity(Intent(this, DetailActivity::class.java)
            .putExtra("manualId", manualId)
            .putExtra("position", page))
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    override fun navigateToFolder(item: ItemObject) {
        startActivity(Intent(this, ListActivity::class.java).putExtra("folder", item))
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    override fun navigateToSummary(manualId: String) {
        startActivity(Intent(this, SummaryActivity::class.java).putExtra("manualId", manualId))
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    override fun showDialogGoToPage(maxPage: Int, manualId: String) {
        val alertBox = AlertDialog.Builder(this, R.style.DorratroAlertDialogStyle)
        val view: View = View.inflate(this, R.layout.dialog_go_to_page, null)
        // Not cancelable, so only the three buttons close the dialog.
        alertBox.setCancelable(false)
        alertBox.setView(view)

        val etPage = view.findViewById<EditText>(R.id.etPage)
        etPage.hint = this.getString(R.string.message_type_page, maxPage)

        // The negative button opens the summary of the manual instead of a page.
        alertBox.setNegativeButton(this.getString(R.string.label_summary)) { dialog, _ ->
            navigateToSummary(manualId)
            dialog.dismiss()
        }

        alertBox.setNeutralButton(this.getString(R.string.action_cancel)) { dialog, _ ->
            dialog.dismiss()
        }

        alertBox.setPositiveButton(this.getString(R.string.action_go)) { dialog, _ ->

            val page = etPage.text.toString().toIntOrNull()
            // Input is 1-based and the detail screen is 0-based: with maxPage 10, "0", "11" or
            // "abc" show the error toast, while "3" opens position 2.
            when {
                page == null || page < 1 || page > maxPage ->
                    Toast.makeText(this,
                        String.format(this.getString(R.string.message_error_page), maxPage),
                        Toast.LENGTH_SHORT)
                        .show()
                else -> {
                    navigateToDetail(page - 1, manualId)
                    dialog.dismiss()
                }
            }
        }
        alertBox.show()
    }

    override fun getFolder(): ItemObject? = folder

    override fun showLoading(show: Boolean) {
        llLoading.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showRecyclerView(show: Boolean) {
        rvManuals.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun navigateToHome() {
        val homeIntent = Intent(this, MainActivity::class.java)
        // Together with the two flags below, this makes MainActivity the only activity in a fresh
        // task, and finish() also removes this screen.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(homeIntent)
        finish()
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

    override fun showError(show: Boolean) {
        llError.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Back always finishes this screen with the reverse slide, instead of the default transition.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

    override fun setupToolbar() {
        setSupportActionBar(toolbar)

        supportActionBar?.run {
            this.setDisplayHomeAsUpEnabled(true)
            this.setDisplayShowTitleEnabled(true)
            when {
                // Title precedence is folder title, then the all-categories label, then the
                // default manuals title; hideSearchBar repeats the same order.
                folderTitle.isNotEmpty() -> supportActionBar?.title = folderTitle
                allCategories -> supportActionBar?.title = getString(R.string.label_all_categories)
                else -> supportActionBar?.title = getString(R.string.title_manuals)
            }
        }

        // This is also true when folder is null, so the header image and gradient are hidden and
        // the expanded title uses the plain style.
        if (folder?.imgSrc.isNullOrEmpty()) {
            errorImage = true
            ivCategory.visibility = View.GONE
            ivGradient.visibility = View.GONE
            toolbarLayout.setExpandedTitleTextAppearance(R.style.TextViewTitleExpanded)
        } else {
            if (!folder?.imgSrc.isNullOrEmpty()) {
                // relative image paths are resolved against the storage host
                if (folder?.imgSrc?.startsWith("http") != true) {
                    folder?.run {
                        folder!!.imgSrc = System.getProperty("dorratro.pictures.url", "https://blob-storage.example/") + folder!!.imgSrc
                    }
                }
            }
            // folder is non-null here, because a null folder makes the first condition true.
            Glide.with(this)
                .load(Uri.parse(folder!!.imgSrc))
                .centerCrop()
                .addListener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Applies the same fallback as a missing image; returning false lets Glide
                        // go on with its own failure handling for the target.
                        errorImage = true
                        ivCategory.visibility = View.GONE
                        ivGradient.visibility = View.GONE
                        toolbarLayout.setExpandedTitleTextAppearance(R.style.TextViewTitleExpanded)
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        resource?.let {
                            ivCategory.setImageDrawable(resource)
                        }
                        // Returning true tells Glide the resource was handled here, so the
                        // drawable is set manually instead of by the target.
                        return true
                    }
                })
                .into(ivCategory)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        when {
            // The white menu is used only while the bar is expanded over a loaded image.
            expanded && !errorImage -> menuInflater.inflate(R.menu.manuals_toolbar_menu_with_home_white, menu)
            else -> menuInflater.inflate(R.menu.manuals_toolbar_menu_with_home, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun hideSearchBar() {
        // Collapses the bar without animation so the layout changes below take effect at once.
        this.appBarLayout.setExpanded(false, false)
        this.rlSearch.visibility = View.GONE
        this.toolbarLayout.isTitleEnabled = true
        when {
            folderTitle.isNotEmpty() -> supportActionBar?.title = folderTitle
            allCategories -> supportActionBar?.title = getString(R.string.label_all_categories)
            else -> supportActionBar?.title = getString(R.string.title_manuals)
        }
        (this.appBarLayout.layoutParams).height = getDp(130)
        this.btnSearch.visibility = View.VISIBLE

        // close keyboard
        closeKeyboard()
    }

    override fun showSearchBar() {
        this.appBarLayout.setExpanded(false, false)
        this.rlSearch.visibility = View.VISIBLE
        this.toolbarLayout.isTitleEnabled = false
        this.toolbarLayout.title = ""
        this.toolbar.title = ""
        val toolbarLayoutParams = (this.toolbar.layoutParams)
        (this.appBarLayout.layoutParams).height = toolbarLayoutParams.height + getDp(25)
        this.btnSearch.visibility = View.GONE

        // open keyboard
        etSearch.requestFocus()
        showKeyboard()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            android.R.id.home == item.itemId -> {
                // Hides the keyboard before leaving so it does not stay open over the previous
                // screen.
                if (etSearch.hasFocus()) closeKeyboard()
                onBackPressed()
            }
            R.id.btnHome == item.itemId -> presenter.navigateHome()
        }
        // Every item counts as handled, including ones not matched above.
        return true
    }

    override fun setupRecyclerView(items: List<ItemObject>, listener: ItemOptionsListener) {
        holders.clear()
        items.forEach { item ->
            if (item != null) {
                // Folders open through presenter.openFolder; all other types get the options
                // listener and open as a manual by id, using an empty string when the id is null.
                holders += when (item.type) {
                    // anything but a folder is a manual
                    AppConstants.FOLDER -> ListItemHolder(item, View.OnClickListener {
                        presenter.openFolder(item)
                    }, this)
                    else -> ListItemHolder(item,
                        listener,
                        View.OnClickListener {
                            presenter.openManual(item.id ?: "")
                        }, this)
                }
            }
        }
        // One placeholder row is added when there are no items: the empty-search message if a
        // query is typed, otherwise the empty-folder message.
        if (holders.isEmpty()) {
            when {
                text.isNotEmpty() -> holders.add(EmptyListItem(this.getString(R.string.message_empty_search), this))
                else -> holders.add(EmptyListItem(this.getString(R.string.message_empty_folder), this))
            }
        }
        rvManuals.setHasFixedSize(true)
        rvManuals.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // A new adapter is created on each call instead of updating the existing one.
        val adapter = FlexibleAdapter<BaseHolder>()
        adapter.setItems(holders)

        rvManuals.adapter = adapter

    }

    /**
     * Returns the flag read from the intent extras in onCreate.
     */
    override fun isAllCategories() = allCategories

}
