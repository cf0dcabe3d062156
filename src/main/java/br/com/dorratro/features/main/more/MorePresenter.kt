/*
 * Handles the more-options screen's actions. start calls the view's setup methods in the order the
 * controller needs, with fields first and then listeners. The action methods forward to the view,
 * except logout, which first resets stored session values and then goes to login.
 */
package br.com.dorratro.features.main.more

import android.content.SharedPreferences
import br.com.dorratro.features.base.BasePresenter
import org.koin.core.KoinComponent
import org.koin.core.inject

class MorePresenter(val view: MoreContract.View) : BasePresenter(view),
    MoreContract.Presenter, KoinComponent {

    private val sharedPreferences: SharedPreferences by inject()

    override fun start() {
        view.setupToolbar()
        view.setupFields()
        view.setupFieldListener()
        view.setupVersion()
    }

    override fun rate() {
        view.navigateToPlayStore()
    }

    override fun logout() {
        // Overwrites four keys with empty or zero values instead of removing them, each with its
        // own asynchronous apply, before leaving the screen.
        sharedPreferences.edit().putString("allCategories", "").apply()
        sharedPreferences.edit().putLong("lastUpdateCategories", 0).apply()
        sharedPreferences.edit().putString("lastReadManual", "").apply()
        sharedPreferences.edit().putString("token", "").apply()
        view.navigateToLogin()
    }

    override fun contactUs() {
        view.openEmail()
    }

    override fun openUseTerms() {
        view.openUseTerms()
    }

    override fun openPrivacyTerms() {
        view.openPrivacyTerms()
    }
}
