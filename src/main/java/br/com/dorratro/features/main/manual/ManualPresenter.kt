/*
 * Drives the manual list screen: start asks the view to build its widgets, reads the locally
 * stored items through the injected list interactor, then renders them or an error state. The
 * presenter hands itself to the view as the item listener, so row actions come back into
 * openFolder, openManual, showSummary and goToPage. These methods either navigate through the view
 * or show a short toast when the manual has no pages. The items list is the only shared state, and
 * refresh re-renders it without reading it again.
 */
package br.com.dorratro.features.main.manual

import android.widget.Toast
import br.com.dorratro.R
import br.com.dorratro.features.base.BasePresenter
import br.com.dorratro.features.list.ItemOptionsListener
import br.com.dorratro.interactor.IListInteractor
import br.com.dorratro.model.ItemObject
import org.koin.core.KoinComponent
import org.koin.core.inject

class ManualPresenter(val view: ManualContract.View) : BasePresenter(view),
    ManualContract.Presenter, ItemOptionsListener, KoinComponent {

    /**
     * Resolved from Koin lazily, on first use in start.
     */
    private val listInteractor: IListInteractor by inject()

    private var page: Int = 0
    /**
     * Filled only in start; populateList and refresh render whatever this holds.
     */
    private var items: MutableList<ItemObject> = mutableListOf()

    override fun start() {
        view.setupFields()
        view.setupToolbar()
        view.setupButtonListener()
        view.setupRecyclerView()
        // Runs after the view setup calls so that populateList finds the recycler view ready.
        items = listInteractor.getLocalList() as MutableList<ItemObject>
        populateList()
    }

    override fun populateList() {
        // Hides the error and the list while choosing a branch; the final showLoading(false)
        // clears loading on every branch.
        view.showLoading(true)
        view.showError(false)
        view.showRecyclerView(false)

        when {
            items.isNotEmpty() -> {
                // Passing this as the listener routes row actions back to this presenter.
                view.addItems(items, this)
                view.showLoading(false)
                view.showRecyclerView(true)
            }
            items.isEmpty() -> {
                // An empty local list shows the error state instead of an empty list.
                view.showError(true)
                view.showRecyclerView(false)
            }
            else -> {
                items = mutableListOf()
                view.addItems(items, this)
                view.showRecyclerView(true)
            }
        }
        view.showLoading(false)
    }

    override fun openFolder(item: ItemObject?) {
        if (item !== null) {
            view.navigateToList(item)
        }
    }

    override fun openManual(item: ItemObject?) {
        // Opens the detail at page 0; nothing happens if the item or its id is null.
        item?.id?.let { view.navigateToDetail(0, it) }
    }

    override fun showSummary(item: ItemObject?) {
        // Needs a non-null item with a positive page count and a non-empty id; for example,
        // totalPages 0 falls through to the toast.
        if (item !== null && item.totalPages > 0 && (!item.id.isNullOrEmpty())) {
            item.id?.let { view.navigateToSummary(it) }
        } else {
            // The view must have a context here, or the !! throws.
            Toast.makeText(
                view.getContext()!!,
                view.getString(R.string.label_manual_is_empty),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun goToPage(item: ItemObject?) {
        // The item's totalPages becomes maxPage, so a 12-page manual opens the dialog with 12.
        if (item !== null && item.totalPages > 0) {
            showDialogMaxPage(item, item.totalPages)
        } else {
            Toast.makeText(
                view.getContext()!!,
                view.getString(R.string.label_manual_is_empty),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun showDialogMaxPage(item: ItemObject, maxPage: Int) {
        view.showDialogGoToPage(item, maxPage)
    }

    override fun refresh() {
        // Uses the in-memory items, so changes to local storage after start are not picked up.
        populateList()
    }

    override fun readManual(manualId: String) {
        // Always opens the manual at page 0.
        view.navigateToDetail(0, manualId)
    }
}
