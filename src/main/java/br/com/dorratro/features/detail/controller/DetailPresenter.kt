/*
 * Loads a manual for the detail screen and drives the view through the contract. start prepares
 * the fields and listeners, then loads the manual using the view's id. The load runs the
 * interactor on the IO dispatcher, updates the view on Main, and caches the result in manual.
 * refresh, goToPage and toSummary all read that cached manual. A successful load also records the
 * manual as the last one read, while page and summary actions show an empty-manual toast when no
 * steps are cached.
 */
package br.com.dorratro.features.detail.controller

import br.com.dorratro.R
import br.com.dorratro.features.base.BasePresenter
import br.com.dorratro.interactor.IManualInteractor
import br.com.dorratro.model.LastReadManual
import br.com.dorratro.model.ManualObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.inject

class DetailPresenter(val view: DetailContract.View) :
    BasePresenter(view),
    DetailContract.Presenter,
    KoinComponent {

    /**
     * Koin resolves this lazily on first use.
     */
    internal val manualInteractor: IManualInteractor by inject()

    /**
     * Null until a load returns data; a failed load keeps the previous value.
     */
    internal var manual: ManualObject? = null

    override fun start() {
        view.setupFields()
        view.setupFieldListener()
        getManual(view.getManualId())
    }

    override fun backToStart() {
        view.backToStart()
    }

    override fun expand() {
        view.navigateToFullScreen()
    }

    override fun getManual(manualId: String) {
        scope.launch(Dispatchers.Main) {
            view.showLoading(true)
            view.showError(false)
            val resultManual = withContext(Dispatchers.IO) {
                manualInteractor.getManual(manualId)
            }
            // Null data counts as failure: the error is shown and loading is hidden.
            resultManual.data?.let {
                manual = it
                view.setManual(it)
                view.setupToolbar()
                view.setupStep()
                view.setupViewPager()

                // The thumbnail is the first image of the first step, or an empty string when any
                // level is missing.
                val imagePath = (it.steps?.firstOrNull()?.images?.firstOrNull()?.imagePath) ?: ""

                val lastReadManual = LastReadManual(
                    it.id,
                    it.name,
                    it.category,
                    imagePath
                )

                // Runs on the Main dispatcher, unlike the fetch above, and loading is hidden only
                // after it returns.
                manualInteractor.setLastReadManual(lastReadManual)
                view.showLoading(false)
            } ?: run {
                view.showError(true)
                view.showLoading(false)
            }
        }
    }

    override fun refresh() {
        // Reloads the manual that was shown; before any successful load it falls back to the
        // view's id.
        if (manual?.id != null) getManual(manual!!.id!!)
        else getManual(view.getManualId())
    }

    override fun goToPage() {
        // A missing manual and missing steps both count as empty.
        if (!manual?.steps.isNullOrEmpty()) {
            view.showDialogGoToPage()
        } else {
            view.showToastMessage(view.getString(R.string.label_manual_is_empty))
        }
    }

    override fun toSummary() {
        // The summary requires both an id and at least one step.
        if (manual?.id != null && !manual?.steps.isNullOrEmpty()) view.navigateToSummary(manual!!.id!!)
        else view.showToastMessage(view.getString(R.string.label_manual_is_empty))
    }

    override fun toHome() {
        view.navigateToHome()
    }
}
