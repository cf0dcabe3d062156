/*
 * On start, decides from the stored token whether the user may stay on the main screen. Straight
 * after login, a non-empty token is enough. Otherwise the token is checked on the server through
 * the interactor, and only a 200 status builds the bottom bar and controller. Every other outcome
 * sends the view to login.
 */
package br.com.dorratro.features.main

import android.content.SharedPreferences
import br.com.dorratro.features.base.BasePresenter
import br.com.dorratro.interactor.ILoginInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.inject

class MainPresenter(val view: MainContract.View, val router: MainContract.Router) :

        BasePresenter(view), MainContract.Presenter, KoinComponent {

    private val sharedPreferences: SharedPreferences by inject()
    private val loginInteractor: ILoginInteractor by inject()

    override fun start() {
        // Runs on the main dispatcher because the view callbacks touch views.
        scope.launch(Dispatchers.Main) {
            if (view.isFromLogin()) {
                val tokenLogin = sharedPreferences.getString("token", "")
                if (!tokenLogin.isNullOrEmpty()) {
                    view.initBottomBar()
                    view.initController()
                } else {
                    view.navigateToLogin()
                }
            } else {
                val tokenRestart = sharedPreferences.getString("token", "")

                if (!tokenRestart.isNullOrEmpty()) {
                    // The IO dispatcher keeps the network call off the UI thread while the
                    // coroutine suspends. For example, a 401 result falls through to
                    // navigateToLogin.
                    val status = withContext(Dispatchers.IO) {
                        loginInteractor.isAuthenticated()
                    }
                    if (status == 200) {
                        view.initBottomBar()
                        view.initController()
                    } else view.navigateToLogin()
                } else view.navigateToLogin()
            }
        }
    }
}
