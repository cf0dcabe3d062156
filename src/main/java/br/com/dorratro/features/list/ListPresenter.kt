/*
 * Drives the list screen. On start it sets up the view, then loads either all categories or the
 * children of the opened folder, falling back to categories when no folder is given. Search text
 * of three or more characters filters the held categories or the folder's children by
 * case-insensitive title. When neither applies, it asks the interactor. Shorter text restores the
 * unfiltered list. Row actions arrive through ItemOptionsListener and are turned into view
 * navigation.
 */
package br.com.dorratro.features.list

import android.widget.Toast

import br.com.dorratro.R
import br.com.dorratro.features.base.BasePresenter
import br.com.dorratro.interactor.IListInteractor
import br.com.dorratro.manager.IListManager
import br.com.dorratro.model.ItemObject

import java.util.Locale

import org.koin.core.KoinComponent
import org.koin.core.inject

class ListPresenter(view: ListContract.View) : BasePresenter(view), ListContract.Presenter,
    ItemOptionsListener,
    KoinComponent {

    val view: ListContract.View = view

    /**
     * Set only in start when not showing all categories; refresh uses null here to pick the
     * category list.
     */
    private var folder: ItemObject? = null

    private val listInteractor: IListInteractor by inject()

    private val listManager: IListManager by inject()

    /**
     * The unfiltered list for the current mode; itemsFiltered holds the latest search result.
     */
    private val items: MutableList<ItemObject> = mutableListOf()

    private val itemsFiltered: MutableList<ItemObject> = mutableListOf()

    override fun start() {
        view.setupToolbar()
        view.setupButtonListener()
        view.setupFieldListener()

        if (view.isAllCategories()) {
            getAllCategories()
        } else {
            folder = view.getFolder()
            if (folder != null) {
                setupRV()
            } else {
                items.addAll(listManager.getCategories())
                view.setupRecyclerView(items, this)
            }
        }
    }

    override fun openFolder(item: ItemObject?) {
        item?.also {
            view.navigateToFolder(it)
        }
    }

    override fun openManual(id: String) {
        view.navigateToDetail(0, id)
    }

    override fun showSummary(item: ItemObject?) {
        // A summary needs a non-empty id and at least one page; any other item gets a short "empty
        // manual" toast.
        if (item != null && item.totalPages > 0 && !item.id.isNullOrEmpty()) {
            view.navigateToSummary(item.id!!)
        } else {
            Toast.makeText(
                view.getContext()!!,
                view.getString(R.string.label_manual_is_empty),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun goToPage(item: ItemObject?) {
        // An item with, say, 12 pages opens the dialog with maxPage 12.
        if (item != null && item.totalPages > 0) {
            // show dialog with number of pages
            showDialogGoToPage(item.id!!, item.totalPages)
        } else {
            Toast.makeText(
                view.getContext()!!,
                view.getString(R.string.label_manual_is_empty),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun readManual(manualId: String) {
        view.navigateToDetail(0, manualId)
    }

    override fun showDialogGoToPage(id: String, maxPage: Int) {
        view.showDialogGoToPage(maxPage, id)
    }

    override fun refresh(text: String) {
        // For example, "ab" reloads the unfiltered list, while "abc" filters it.
        if (text.length < 3) {
            // Without a folder the list is the categories, as at start.
            if (folder == null) getAllCategories() else setupRV()
        } else {
            filter(text)
        }
    }

    override fun filter(text: String) {
        // Cleared first so each search starts from an empty result.
        itemsFiltered.clear()

        // Both sides are lowercased with the default locale, so "man" matches a title such as
        // "Engine Manual".
        if (view.isAllCategories()) {
            for (item in items) {
                if (item.title != null && item.title!!.lowercase(Locale.getDefault())
                        .contains(text.lowercase(Locale.getDefault()))
                ) {
                    itemsFiltered.add(item)
                }
            }
        } else if (!folder?.childs.isNullOrEmpty()) {
            for (item in folder?.childs!!) {
                if (!item.title.isNullOrEmpty() && item.title!!.lowercase(Locale.getDefault())
                        .contains(text.lowercase(Locale.getDefault()))
                ) {
                    itemsFiltered.add(item)
                }
            }
        } else {
            // Without folder children, the search goes to the interactor; a null or empty result
            // leaves the list empty.
            val result = listInteractor.search(text)
            if (!result.isNullOrEmpty()) {
                itemsFiltered.addAll(result)
            }
        }
        // Shown even when empty, which clears the previous rows.
        view.setupRecyclerView(itemsFiltered, this)
    }

    override fun getAllCategories() {
        // Clearing first keeps repeated refreshes from duplicating entries.
        items.clear()
        items.addAll(listManager.getCategories())
        view.setupRecyclerView(items, this)
    }

    override fun setupRV() {
        items.clear()
        if (!folder?.childs.isNullOrEmpty()) {
            items.addAll(folder?.childs!!)
        }
        view.setupRecyclerView(items, this)
    }

    override fun navigateHome() {
        view.navigateToHome()
    }
}
