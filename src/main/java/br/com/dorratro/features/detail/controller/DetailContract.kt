/*
 * Defines the view and presenter pair for the manual detail screen. The view supplies the manual
 * id and callbacks for building the toolbar, fields, step display and pager, for navigating, and
 * for showing dialogs, loading and errors. The presenter offers loading, refresh and navigation
 * actions that call back into those view methods.
 */
package br.com.dorratro.features.detail.controller

import br.com.dorratro.features.base.IBasePresenter
import br.com.dorratro.features.base.IBaseView
import br.com.dorratro.model.ManualObject

interface DetailContract {
    interface View : IBaseView {
        fun getManualId(): String

        fun setManual(manualObject: ManualObject)

        fun setupToolbar()

        fun setupFields()

        fun setupFieldListener()

        fun setupStep()

        fun setupViewPager()

        fun navigateToSummary(manualId: String)

        fun navigateToHome()

        fun navigateToFullScreen()

        fun backToStart()

        fun showDialogGoToPage()

        fun showLoading(show: Boolean)

        fun showError(show: Boolean)
    }

    interface Presenter : IBasePresenter {
        fun getManual(manualId: String)

        fun refresh()

        fun start()

        fun expand()

        fun backToStart()

        fun goToPage()

        fun toSummary()

        fun toHome()
    }
}
