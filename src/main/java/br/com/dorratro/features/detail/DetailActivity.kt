/*
 * Hosts the manual detail screen by reading the manual id and starting page from the launching
 * intent's extras and showing a DetailController as the root of a Conductor router attached to the
 * container layout. When the activity is recreated and the router already has a root, the existing
 * controller is found by its tag instead of being rebuilt. A summary-screen result moves that
 * controller to the chosen page and redraws its step. Back closes the activity with a slide
 * animation.
 */
package br.com.dorratro.features.detail

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import br.com.dorratro.R
import br.com.dorratro.application.AppConstants
import br.com.dorratro.features.base.BaseActivity
import br.com.dorratro.features.detail.controller.DetailController
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler

class DetailActivity : BaseActivity() {

    /**
     * Stays empty when the intent has no "manualId" extra, and is handed to the controller
     * unchanged.
     */
    private var manualId: String = ""

    /**
     * Starting page index, 0 by default, and replaced by the page picked on the summary screen.
     */
    private var position: Int = 0

    private lateinit var detailController: DetailController

    private lateinit var routerController: Router

    private var isFullScreen: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_detail)

        // Each extra is read only when its key is present, so a missing key keeps the field's
        // default.
        val bundle = intent.extras
        if (bundle != null && bundle.containsKey("manualId"))
            manualId = bundle.getString("manualId", "")

        if (bundle != null && bundle.containsKey("position"))
            position = bundle.getInt("position", 0)

        setupController()
    }

    private fun setupController() {
        routerController = Conductor.attachRouter(this, findViewById<LinearLayout>(R.id.container), null)
        // Only a router without a root gets a new controller, and the tag set here must match the
        // one used in the lookup below.
        if (!routerController.hasRootController()) {
            detailController = DetailController(manualId, position)
            routerController.setRoot(
                RouterTransaction.with(detailController)
                    .tag(getString(R.string.controller_detail))
                    .pushChangeHandler(FadeChangeHandler())
                    .popChangeHandler(FadeChangeHandler())
            )
        } else {
            // Requires that the tagged root is a DetailController.
            detailController = routerController
                .getControllerWithTag(getString(R.string.controller_detail)) as DetailController
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_SUMMARY marks the page-picking result; its extra "position" replaces the current
        // page, defaulting to 0 when absent.
        if (requestCode == AppConstants.REQUEST_SUMMARY) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.extras != null) {
                    val bundle = data.extras!!
                    // The page is stored here and on the controller before setupStep, so the
                    // redraw shows the chosen page.
                    position = bundle.getInt("position", 0)
                    detailController.currentPage = position
                    detailController.setupStep()
                }
            }
        }
    }

    override fun onBackPressed() {
        // Closes the activity directly instead of popping the router, then plays a left-to-right
        // slide.
        finish()
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

}
