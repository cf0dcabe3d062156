/*
 * Defines the contract for the manuals screen. The presenter loads and refreshes the item list and
 * reacts to taps on folders and manuals. The view binds widgets, switches between loading, error
 * and list states, and starts the other screens.
 */
package br.com.dorratro.features.main.manual

import br.com.dorratro.features.base.IBasePresenter
import br.com.dorratro.features.base.IBaseView
import br.com.dorratro.features.list.ItemOptionsListener
import br.com.dorratro.model.ItemObject

interface ManualContract {

    interface Presenter : IBasePresenter {

        fun openManual(manual: ItemObject?)

        fun populateList()

        fun refresh()

        fun start()

        fun openFolder(folder: ItemObject?)

        fun showDialogMaxPage(item: ItemObject, maxPage: Int)

    }

    interface View : IBaseView {

        fun setupButtonListener()

        fun setupRecyclerView()

        fun setupToolbar()

        fun setupFields()

        fun navigateToList(folder: ItemObject)

        /**
         * Page is the zero-based step to open; the go-to-page dialog checks the user's one-based
         * page against maxPage before converting it.
         */
        fun navigateToDetail(page: Int, id: String)

        fun navigateToSearch()

        /**
         * In the controller, the listener is attached only to non-folder holders. Folders get only
         * a click handler.
         */
        fun addItems(items: List<ItemObject>, listener: ItemOptionsListener)

        fun showLoading(show: Boolean)

        fun showError(show: Boolean)

        fun showRecyclerView(show: Boolean)

        /**
         * maxPage is the highest one-based page the dialog accepts, and it is also shown in the
         * input hint.
         */
        fun showDialogGoToPage(item: ItemObject, maxPage: Int)

        fun navigateToSummary(id: String)

    }

}
