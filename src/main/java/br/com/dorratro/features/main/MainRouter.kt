/*
 * Implements the main screen's router, holding the activity it was built with.
 */
package br.com.dorratro.features.main

import br.com.dorratro.features.base.BaseActivity

class MainRouter(val activity: BaseActivity) : MainContract.Router {

    override fun navigateToLogin() {
    }

}
