/*
 * Hosts the signed-in main screen: a Conductor router inside the container layout plus a bottom
 * navigation bar that swaps between the home, manual and more controllers. onCreate reads the
 * saved tab index and the fromLogin extra, then starts the presenter. The presenter reads
 * isFromLogin and calls back initBottomBar and initController, or navigateToLogin. The page field
 * records the shown tab (0 home, 1 manual, 2 more), so tapping the current tab changes nothing.
 * The tab index survives recreation through the saved state.
 */
package br.com.dorratro.features.main

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import br.com.dorratro.R
import br.com.dorratro.features.base.BaseActivity
import br.com.dorratro.features.login.LoginActivity
import br.com.dorratro.features.main.home.HomeController
import br.com.dorratro.features.main.manual.ManualController
import br.com.dorratro.features.main.more.MoreController
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class MainActivity : BaseActivity(), MainContract.View {

    private val router: MainContract.Router by inject { parametersOf(this) }
    /**
     * Resolving the presenter lazily also resolves the router above, since it is passed as a
     * parameter.
     */
    private val presenter: MainContract.Presenter by inject { parametersOf(this, router) }

    lateinit var routerController: Router

    private var fromLogin: Boolean = false
    private var page: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // The restored router shows the tab that was shown, so page follows it.
        page = savedInstanceState?.getInt("page") ?: 0

        val extras = intent.extras
        if (extras != null) {
            // The flag stays false when the extra is absent, so the presenter then checks the
            // token with the server.
            if (extras.containsKey("fromLogin")) fromLogin =
                extras.getBoolean("fromLogin", false)
        }

        // Must run after fromLogin is set, because the presenter reads it through isFromLogin.
        presenter.start()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("page", page)
    }

    override fun onDestroy() {
        // Paired with presenter.start() in onCreate.
        presenter.stop()
        super.onDestroy()
    }

    override fun navigateToLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        // Finishing removes this screen from the back stack, so Back on the login screen does not
        // return here.
        finish()
        // Called after startActivity and finish so the slide animation applies to this switch.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

    override fun initController() {
        routerController =
                Conductor.attachRouter(this, findViewById<LinearLayout>(R.id.container), null)
        // The root is set only when the router has none, so an existing controller stack is not
        // replaced by Home.
        if (!routerController.hasRootController()) {
            routerController.setRoot(RouterTransaction
                    .with(HomeController())
                    .tag(getString(R.string.controller_home))
                    .pushChangeHandler(FadeChangeHandler())
                    .popChangeHandler(FadeChangeHandler()))
        }
    }

    override fun initBottomBar() {
        // Each branch replaces the top controller rather than pushing, so the stack keeps one tab
        // controller. For example, on Manual (page 1) a tap on Home swaps in HomeController and
        // sets page to 0. A second tap on Home is skipped by the guard.
        findViewById<BottomNavigationView>(R.id.bottomBarNavigation).setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.btnHome -> {
                    if (page != 0) {
                        routerController.replaceTopController(RouterTransaction
                                .with(HomeController())
                                .tag(getString(R.string.controller_home))
                                .pushChangeHandler(FadeChangeHandler())
                                .popChangeHandler(FadeChangeHandler()))
                        page = 0
                    }
                }
                R.id.btnManual -> {
                    if (page != 1) {
                        routerController.replaceTopController(RouterTransaction
                                .with(ManualController())
                                .tag(getString(R.string.controller_manual))
                                .pushChangeHandler(FadeChangeHandler())
                                .popChangeHandler(FadeChangeHandler()))
                        page = 1
                    }
                }
                R.id.btnMore -> {
                    if (page != 2) {
                        routerController.replaceTopController(RouterTransaction
                                .with(MoreController())
                                .tag(getString(R.string.controller_more))
                                .pushChangeHandler(FadeChangeHandler())
                                .popChangeHandler(FadeChangeHandler()))
                        page = 2
                    }
                }
            }
            // Returning true tells the bar to show the tapped item as selected, including on a
            // repeated tap.
            return@setOnNavigationItemSelectedListener true
        }
    }

    override fun isFromLogin(): Boolean = fromLogin
}
