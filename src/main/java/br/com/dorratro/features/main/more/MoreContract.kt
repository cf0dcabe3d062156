/*
 * Pairs the more-options view with its presenter. The presenter handles user actions and calls
 * back into the view's setup, navigation and open methods.
 */
package br.com.dorratro.features.main.more

import br.com.dorratro.features.base.IBasePresenter
import br.com.dorratro.features.base.IBaseView

interface MoreContract {

    interface View : IBaseView {
        fun setupToolbar()
        fun setupFields()
        fun setupFieldListener()
        fun setupVersion()
        fun navigateToPlayStore()
        fun navigateToLogin()
        fun openEmail()
        fun openUseTerms()
        fun openPrivacyTerms()
    }

    interface Presenter : IBasePresenter {
        fun start()
        fun rate()
        fun logout()
        fun contactUs()
        fun openUseTerms()
        fun openPrivacyTerms()
    }
}
