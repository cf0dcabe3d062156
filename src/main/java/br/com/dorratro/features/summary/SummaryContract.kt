/*
 * Pairs the view and presenter of the summary screen. The presenter loads a manual by the id the
 * view supplies and drives the view through its setup, show and navigation calls. The view passes
 * retries and the home action back to the presenter.
 */
package br.com.dorratro.features.summary

import br.com.dorratro.features.base.IBasePresenter
import br.com.dorratro.features.base.IBaseView
import br.com.dorratro.model.ManualObject

interface SummaryContract {
    interface View : IBaseView {
        fun setupInfo(info: String)
        fun setupToolbar()
        fun setupButtonListener()
        fun setupRecyclerView(summary: List<String>)
        fun showLoading(show: Boolean)
        fun showError(show: Boolean)
        fun showEmptyManual()
        fun navigateToHome()
        fun getManualId(): String
    }

    interface Presenter : IBasePresenter {
        fun start()
        fun createSummary(manual: ManualObject)
        fun toHome()
        fun refresh()
        fun getManual(manualId: String)
    }
}
