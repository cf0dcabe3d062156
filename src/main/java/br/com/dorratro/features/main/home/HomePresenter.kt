/*
 * Drives the home screen from the presenter side. start prepares the view and calls getInfos,
 * which fetches quick-access categories on an IO thread, pushes them to the view, sets the
 * loading, error and info states, then loads the last-read manual. Categories and the manual are
 * cached in fields. The navigation methods read these fields, so they only act after getInfos has
 * filled them.
 */
package br.com.dorratro.features.main.home

import android.content.SharedPreferences
import br.com.dorratro.features.base.BasePresenter
import br.com.dorratro.interactor.ICategoryInteractor
import br.com.dorratro.interactor.IListInteractor
import br.com.dorratro.interactor.IManualInteractor
import br.com.dorratro.manager.IListManager
import br.com.dorratro.model.ItemObject
import br.com.dorratro.model.LastReadManual
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.inject

class HomePresenter(val view: HomeContract.View) : BasePresenter(view),
    HomeContract.Presenter, KoinComponent {
    /**
     * Each dependency is resolved lazily from Koin on first access.
     */
    private val manualInteractor: IManualInteractor by inject()
    private val categoryInteractor: ICategoryInteractor by inject()
    private val listManager: IListManager by inject()
    private val listInteractor: IListInteractor by inject()
    private val sharedPreferences: SharedPreferences by inject()
    /**
     * Set near the end of getInfos; navigateToDetail does nothing while it is null.
     */
    private var lastReadManual: LastReadManual? = null
    /**
     * Replaced only when a fetch returns data, so a failed refresh can still show the previous
     * list.
     */
    private val categories: MutableList<ItemObject> = mutableListOf()

    override fun start() {
        view.setupFields()
        view.setupFieldsListener()
        getInfos()
    }

    // Position 0 is the "all categories" entry, so categories start at index which - 1
    override fun navigateToCategory(which: Int) {
        if (which > 0) {
            // For example, which = 3 reads categories[2]. A null id or a category that listManager
            // cannot find leads to no navigation.
            if (categories[which-1].id != null) {
                val category = listManager.getCategory(categories[which-1].id!!)
                if (category != null) view.navigateToList(category)
            }
        } else
            view.navigateToListAllCategories()
    }

    override fun navigateToDetail() {
        lastReadManual?.let { view.navigateToDetail(it.id ?: "") }
    }

    override fun getInfos() {
        // View calls run on the main dispatcher; only the category fetch is moved to IO.
        scope.launch(Dispatchers.Main) {
            // getList starts its own job and is not awaited, so it runs alongside the category
            // fetch.
            getList()
            view.showLoading(true)
            view.showError(false)
            view.showInfo(false)

            val result = withContext(Dispatchers.IO) {
                categoryInteractor.getCategoriesQuickAccess()
            }
            if (result.data != null) {
                categories.clear()
                categories.addAll(result.data!!)
                view.setCategories(categories)
                view.showLoading(false)
                view.showInfo(true)
            } else {
                // On failure, the error state is shown only when no categories were cached before.
                if (categories.isEmpty()) {
                    view.showError(true)
                    view.showInfo(false)
                } else {
                    view.setCategories(categories)
                    view.showInfo(true)
                }
                view.showLoading(false)
            }

            // Runs whether or not the category fetch succeeded.
            lastReadManual = manualInteractor.getLastReadManual()
            view.setLastReadManual(lastReadManual)
            view.showInfo(true)
        }
    }

    override fun refresh() {
        getInfos()
    }

    override fun getList() {
        // This job runs in GlobalScope rather than the presenter's scope, and its result is not
        // used here.
        GlobalScope.launch(Dispatchers.IO) {
            listInteractor.getList()
        }
    }

}
