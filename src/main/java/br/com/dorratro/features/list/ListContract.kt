/*
 * Defines the list screen's view and presenter pair. The presenter decides what to load, filter
 * and open, and calls back into the view to set up widgets, swap the displayed items and navigate.
 * ListPresenter implements Presenter and passes itself to setupRecyclerView to receive row
 * actions.
 */
package br.com.dorratro.features.list

import br.com.dorratro.features.base.IBasePresenter
import br.com.dorratro.features.base.IBaseView
import br.com.dorratro.model.ItemObject

interface ListContract {

    interface View: IBaseView {

        /**
         * Null means no folder is open; ListPresenter then shows the categories.
         */
        fun getFolder(): ItemObject?

        fun isAllCategories(): Boolean

        fun showError(show: Boolean)

        fun showLoading(show: Boolean)

        fun setupRecyclerView(items: List<ItemObject>, itemOptionsListener: ItemOptionsListener)

        fun setupToolbar()

        fun setupButtonListener()

        fun setupFieldListener()

        fun showRecyclerView(show: Boolean)

        fun navigateToFolder(item: ItemObject)

        fun showSearchBar()

        fun hideSearchBar()

        fun navigateToDetail(page: Int, manualId: String)

        fun navigateToSummary(manualId: String)

        /**
         * Takes maxPage first, the reverse of Presenter.showDialogGoToPage(id, maxPage).
         */
        fun showDialogGoToPage(maxPage: Int, manualId: String)

        fun navigateToHome()

    }

    interface Presenter: IBasePresenter {

        fun start()

        fun filter(text: String)

        fun refresh(text: String)

        fun getAllCategories()

        fun setupRV()

        fun openFolder(item: ItemObject?)

        fun openManual(id: String)

        fun showDialogGoToPage(id: String, maxPage: Int)

        fun navigateHome()

    }

}
