/*
 * Declares the home screen's presenter and view pair: the presenter loads quick-access categories
 * and the last-read manual, and the view renders them, switches between loading, error and info
 * states, and navigates.
 */
package br.com.dorratro.features.main.home

import br.com.dorratro.features.base.IBasePresenter
import br.com.dorratro.features.base.IBaseView
import br.com.dorratro.model.ItemObject
import br.com.dorratro.model.LastReadManual

interface HomeContract {
	interface Presenter : IBasePresenter {
		fun start()
		fun navigateToDetail()
		fun navigateToCategory(which: Int)
		fun getInfos()
		fun getList()
		fun refresh()
	}

	interface View : IBaseView {
		fun setupFields()
		fun setupFieldsListener()
		fun setCategories(categories: List<ItemObject>)
        /**
         * Receives null when the presenter has no last-read manual to show.
         */
        fun setLastReadManual(lastReadManual: LastReadManual?)
		fun navigateToDetail(id: String)
		fun navigateToList(folder: ItemObject)
		fun navigateToListAllCategories()
		fun showError(show: Boolean)
		fun showInfo(show: Boolean)
		fun showLoading(show: Boolean)
	}
}
