/*
 * Shows the more-options screen. onCreateView inflates the layout and hands control to the
 * presenter, whose start calls the setup methods here in turn. Those methods fill the lateinit
 * fields, and the click listeners forward each button to the presenter. The presenter then calls
 * back into the navigation and open methods, which launch external intents. Each of those wraps
 * its launch in a catch for ActivityNotFoundException, and the store link retries through a web
 * address.
 */
package br.com.dorratro.features.main.more

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import br.com.dorratro.R
import br.com.dorratro.features.base.BaseController
import br.com.dorratro.features.login.LoginActivity
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.parameter.parametersOf

class MoreController : BaseController(), MoreContract.View, KoinComponent {

    /**
     * Koin builds the presenter with this controller as its parameter, so the presenter's view is
     * this instance; it is created lazily on first access in onCreateView.
     */
    private val presenter: MoreContract.Presenter by inject {
        parametersOf(this)
    }

    /**
     * Must be assigned before any setup method runs, because they all look up their views in it.
     */
    private lateinit var viewLayout: View

    private lateinit var toolbar: Toolbar
    private lateinit var supportActionBar: ActionBar
    private lateinit var btnRate: Button
    private lateinit var tvVersion: TextView
    private lateinit var btnContact: Button
    private lateinit var btnUseTerms: Button
    private lateinit var btnPrivacyTerms: Button
    private lateinit var btnLogout: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup
    ): View {
        viewLayout = inflater.inflate(R.layout.controller_more, container, false)
        // start has to follow the inflate; otherwise the setup callbacks would read an
        // uninitialized lateinit and throw.
        presenter.start()
        return viewLayout
    }

    override fun setupToolbar() {
        toolbar = viewLayout.findViewById(R.id.toolbar)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        // Requires the host activity to be an AppCompatActivity; the action bar exists after
        // setSupportActionBar.
        supportActionBar = (activity as AppCompatActivity).supportActionBar!!
        supportActionBar.title = getString(R.string.title_more_options)
    }

    override fun setupFields() {
        btnRate = viewLayout.findViewById(R.id.btnRate)
        tvVersion = viewLayout.findViewById(R.id.tvVersion)
        btnContact = viewLayout.findViewById(R.id.btnContact)
        btnUseTerms = viewLayout.findViewById(R.id.btnUseTerms)
        btnPrivacyTerms = viewLayout.findViewById(R.id.btnPrivacyTerms)
        btnLogout = viewLayout.findViewById(R.id.btnLogout)
    }

    override fun setupFieldListener() {
        // Depends on setupFields having assigned the buttons first, which presenter.start
        // guarantees by its call order.
        btnRate.setOnClickListener { presenter.rate() }
        btnLogout.setOnClickListener { presenter.logout() }
        btnContact.setOnClickListener { presenter.contactUs() }
        btnUseTerms.setOnClickListener { presenter.openUseTerms() }
        btnPrivacyTerms.setOnClickListener { presenter.openPrivacyTerms() }
    }

    override fun setupVersion() {
        // The label is a fixed string rather than being read from the installed package.
        tvVersion.text = "v1.0.6"
    }

    override fun navigateToPlayStore() {
        // Tries the store app's market-scheme link first.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=br.com.dorratro")
                )
            )
            activity!!.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=br.com.dorratro")
                )
            )
            activity!!.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        }

    }

    override fun openEmail() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse("mailto:contact@app-support.example")
                )
            )
            // The transition is applied only when the activity starts without throwing.
            activity!!.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        } catch (anfe: ActivityNotFoundException) {
        }
    }

    override fun openUseTerms() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://files.example/files/APP_TERMS.pdf")
                )
            )
            activity!!.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        } catch (anfe: ActivityNotFoundException) {
        }
    }

    override fun openPrivacyTerms() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://files.example/files/APP_PRIVACY.pdf")
                )
            )
            activity!!.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        } catch (anfe: ActivityNotFoundException) {
        }
    }

    override fun navigateToLogin() {
        // Finishing the host activity keeps the back button from returning here; the animation
        // pair runs in the opposite direction from the other screens.
        startActivity(Intent(activity!!, LoginActivity::class.java))
        activity!!.finish()
        activity!!.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }
}
