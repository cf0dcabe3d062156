/*
 * Defines the main screen's contract: the view callbacks the presenter drives at start, the
 * presenter's start entry point, and a router for login navigation.
 */
package br.com.dorratro.features.main

import br.com.dorratro.features.base.IBasePresenter
import br.com.dorratro.features.base.IBaseView

interface MainContract {

    interface View : IBaseView {

        fun navigateToLogin()

        fun initController()

        fun initBottomBar()

        fun isFromLogin(): Boolean

    }

    interface Presenter : IBasePresenter {

        fun start()
    }

    interface Router {

        fun navigateToLogin()

    }
}
