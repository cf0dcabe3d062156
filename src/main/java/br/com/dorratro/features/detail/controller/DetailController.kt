/*
 * Shows one step of a manual at a time: its title, its HTML description and a swipeable pager of
 * the step's pictures, with previous/next controls, a go-to-page dialog, a summary screen and a
 * full-screen image viewer. The presenter is injected with this controller as its parameter,
 * started when the view is created and stopped on destroy. It calls back into the View methods
 * here to hand over the manual through setManual, request setupStep and toggle the loading and
 * error states. currentPage is the shared zero-based step index: the buttons, the dialog, the
 * summary result and backToStart all change it and then call setupStep, which refreshes the texts
 * and rebuilds the pager through setupViewPager.
 */
package br.com.dorratro.features.detail.controller

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import br.com.dorratro.R
import br.com.dorratro.application.AppConstants
import br.com.dorratro.features.base.BaseController
import br.com.dorratro.features.detail.picture.PictureController
import br.com.dorratro.features.main.MainActivity
import br.com.dorratro.features.summary.SummaryActivity
import br.com.dorratro.model.ManualObject

import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.support.RouterPagerAdapter
import com.bumptech.glide.Glide
import com.stfalcon.imageviewer.StfalconImageViewer
import com.stfalcon.imageviewer.loader.ImageLoader

import me.relex.circleindicator.CircleIndicator

import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.parameter.parametersOf

class DetailController() : BaseController(), DetailContract.View, KoinComponent {

    private lateinit var toolbar: Toolbar
    private lateinit var supportActionBar: ActionBar
    private lateinit var viewPager: ViewPager
    private lateinit var indicator: CircleIndicator
    private lateinit var tvCurrentPicture: TextView
    private lateinit var tvManualTitle: TextView
    private lateinit var tvStepTitle: TextView
    private lateinit var tvStepDescription: TextView
    private lateinit var btnFullScreen: ImageView
    private lateinit var tvCurrentStep: TextView
    private lateinit var llNext: LinearLayout
    private lateinit var llPrevious: LinearLayout
    private lateinit var llLoading: LinearLayout
    private lateinit var llError: LinearLayout
    private lateinit var llEmptyManual: LinearLayout
    private lateinit var btnTryAgain: Button
    private lateinit var rlPictures: RelativeLayout
    private lateinit var rlActions: RelativeLayout
    private lateinit var viewLayout: View
    private lateinit var webView: WebView
    /**
     * Resolved lazily by Koin on first access, with this controller passed as the parameter, so
     * the call to start() in onCreateView is what creates it.
     */
    private val presenter: DetailContract.Presenter by inject { parametersOf(this) }

    /**
     * Stays empty until the secondary constructor or onRestoreInstanceState sets it; the presenter
     * reads it through getManualId.
     */
    private var manualId: String = ""
    /**
     * Null until the presenter calls setManual; while it is null, setupStep skips all text updates
     * and only rebuilds the pager.
     */
    private var manual: ManualObject? = null
    /**
     * Zero-based index into manual.steps, shown one higher, so 0 appears as 1/n.
     */
    var currentPage: Int = 0

    /**
     * Opens a given manual at a given step; position is taken as the zero-based step index.
     */
    constructor(manualId: String, position: Int) : this() {
        this.manualId = manualId
        this.currentPage = position
    }

    // The framework recreates this controller with the empty constructor, so the manual and its
    // step travel in its saved state.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("manualId", manualId)
        outState.putInt("currentPage", currentPage)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing key falls back to an empty id and to step 0.
        manualId = savedInstanceState.getString("manualId", "")
        currentPage = savedInstanceState.getInt("currentPage")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        viewLayout = inflater.inflate(
            R.layout.controller_detail, container, false
        )
        // viewLayout is assigned before start(), so any view lookup that the presenter triggers
        // finds the inflated layout.
        presenter.start()
        return viewLayout
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }

    /**
     * Binds every lateinit view except supportActionBar; reading one of them before this runs
     * throws UninitializedPropertyAccessException.
     */
    override fun setupFields() {
        toolbar = viewLayout.findViewById(R.id.toolbar)
        viewPager = viewLayout.findViewById(R.id.viewPager)
        indicator = viewLayout.findViewById(R.id.indicator)
        tvCurrentPicture = viewLayout.findViewById(R.id.tvCurrentPicture)
        tvManualTitle = viewLayout.findViewById(R.id.tvManualTitle)
        tvStepTitle = viewLayout.findViewById(R.id.tvStepTitle)
        tvStepDescription = viewLayout.findViewById(R.id.tvStepDescription)
        btnFullScreen = viewLayout.findViewById(R.id.btnFullScreen)
        tvCurrentStep = viewLayout.findViewById(R.id.tvCurrentStep)
        llNext = viewLayout.findViewById(R.id.llNext)
        llPrevious = viewLayout.findViewById(R.id.llPrevious)
        llLoading = viewLayout.findViewById(R.id.llLoading)
        llError = viewLayout.findViewById(R.id.llError)
        btnTryAgain = viewLayout.findViewById(R.id.btnTryAgain)
        rlPictures = viewLayout.findViewById(R.id.rlPictures)
        rlActions = viewLayout.findViewById(R.id.rlActions)
        llEmptyManual = viewLayout.findViewById(R.id.llEmptyManual)
        webView = viewLayout.findViewById(R.id.webView)
    }

    override fun setupFieldListener() {
        llNext.setOnClickListener {
            // There is no bounds check here, because setupStep hides llNext on the last step and
            // llPrevious on the first, which keeps the index in range as long as only these
            // buttons move it.
            currentPage++
            fadeItems()
            setupStep()
        }
        llPrevious.setOnClickListener {
            currentPage--
            fadeItems()
            setupStep()
        }
        btnFullScreen.setOnClickListener {
            presenter.expand()
        }
        btnTryAgain.setOnClickListener {
            presenter.refresh()
        }
    }


    /**
     * Both animations share one set, so the text fades out over 50 ms and then, after a 50 ms
     * offset, fades back in over the next 50 ms; the same set is attached to the step title and to
     * the description.
     */
    private fun fadeItems() {
        val fadeIn = AlphaAnimation(0.0f, 1.0f).apply {
            interpolator = AccelerateInterpolator()
            duration = 50
            startOffset = 50
        }
        val fadeOut = AlphaAnimation(1.0f, 0.0f).apply {
            interpolator = DecelerateInterpolator()
            duration = 50
        }
        val animationSet = AnimationSet(false).apply {
            addAnimation(fadeOut)
            addAnimation(fadeIn)
        }
        tvStepTitle.animation = animationSet
        tvStepDescription.animation = animationSet
    }

    override fun setupToolbar() {
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).apply {
            setSupportActionBar(toolbar)
            // The non-null assertion throws if the activity still has no support action bar after
            // setSupportActionBar.
            this@DetailController.supportActionBar = this.supportActionBar!!
            this@DetailController.supportActionBar.setDisplayHomeAsUpEnabled(true)
            // Null when the manual has not arrived yet.
            this@DetailController.supportActionBar.title = manual?.name
        }
    }

    override fun navigateToSummary(id: String) {
        val intent = Intent(activity!!, SummaryActivity::class.java).apply {
            putExtra("manualId", manualId)
            putExtra("isFromDetail", true)
        }
        // Started for a result so that the step chosen in the summary comes back through
        // onActivityResult.
        startActivityForResult(intent, AppConstants.REQUEST_SUMMARY)
        activity!!.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == AppConstants.REQUEST_SUMMARY && resultCode == Activity.RESULT_OK && data != null && data.extras != null
            -> {
                // The summary returns a zero-based step under "position"; if that key is missing,
                // the view jumps to step 0.
                currentPage = data.extras!!.getInt("position", 0)
                setupStep()
            }
        }
    }

    override fun showDialogGoToPage() {
        val builder = AlertDialog.Builder(activity!!, R.style.DorratroAlertDialogStyle)
        val view = View.inflate(activity!!, R.layout.dialog_go_to_page, null)
        builder.setCancelable(false)
        builder.setView(view)
        // max is the step count. It is 0 when no manual or no steps are loaded, in which case the
        // range check below rejects every number.
        val max = manual?.steps?.size ?: 0
        val etPage = view.findViewById<EditText>(R.id.etPage)
        etPage.hint = activity!!.getString(R.string.message_type_page, max)
        builder.setNegativeButton(
            getString(R.string.label_summary)
        ) { dialog, _ ->
            presenter.toSummary()
            dialog.dismiss()
        }
        builder.setNeutralButton(
            getString(R.string.action_cancel)
        ) { dialog, _ ->
            dialog.dismiss()
        }
        builder.setPositiveButton(
            getString(R.string.action_go)
        ) { dialog, _ ->
            val page = etPage.text.toString().toIntOrNull()
            // The input is one-based: with 12 steps, typing 12 sets currentPage to 11, while an
            // empty entry, a non-numeric entry, 0 or 13 only shows the error toast and leaves the
            // step unchanged.
            when (page) {
                null, !in 1..max -> {
                    Toast.makeText(
                        this.activity!!,
                        resources!!.getString(R.string.message_error_page, max),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                else -> {
                    this.currentPage = page - 1
                    this.setupStep()
                    dialog.dismiss()
                }
            }
        }
        builder.show()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.detail_toolbar_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up closes the hosting activity with a reverse slide. The second when still runs, but
        // android.R.id.home matches none of its cases, and true is returned for every item, known
        // or not.
        when (item.itemId) {
            android.R.id.home -> {
                activity!!.finish()
                activity!!.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
            }
        }
        when (item.itemId) {
            R.id.btnBackToStart -> presenter.backToStart()
            R.id.btnExpand -> presenter.expand()
            R.id.btnGoToPage -> presenter.goToPage()
            R.id.btnHome -> presenter.toHome()
            R.id.btnSummary -> presenter.toSummary()
        }
        return true
    }

    override fun setupViewPager() {
        // With no steps, the content areas are hidden, the empty-manual message is shown and no
        // adapter is set.
        if (manual?.steps.isNullOrEmpty()) {
            rlPictures.visibility = View.GONE
            tvManualTitle.visibility = View.GONE
            tvStepDescription.visibility = View.GONE
            tvStepTitle.visibility = View.GONE
            rlActions.visibility = View.GONE
            llEmptyManual.visibility = View.VISIBLE
            return
        }
        // The pictures come from the current step; an out-of-range currentPage gives null through
        // getOrNull and therefore a size of 0.
        val images = manual?.steps?.getOrNull(currentPage)?.images
        val size = images?.size ?: 0
        // This only hides rlPictures; it is setupStep that shows it again for steps that have
        // pictures.
        if (size == 0) rlPictures.visibility = View.GONE
        // The counter starts at the first picture, for example 1/3; with no pictures it reads 1/0.
        tvCurrentPicture.text = String.format("1/" + size)
        // Keeps every page of the step alive, so the picture controllers are not torn down while
        // the user swipes.
        viewPager.offscreenPageLimit = size
        viewPager.adapter = object : RouterPagerAdapter(this) {
            override fun configureRouter(router: Router, position: Int) {
                // A router that already has a root is reused as it is, and a picture with a null
                // path gets no controller, which leaves that page empty.
                if (!router.hasRootController()) {
                    val picture = images?.get(position)
                    if (picture?.imagePath != null) {
                        router.setRoot(RouterTransaction.with(PictureController(images, position)))
                    }
                }
            }

            override fun getCount(): Int {
                return size
            }
        }

        // The listeners of the previous step's pictures go; the indicator adds its own again.
        viewPager.clearOnPageChangeListeners()
        // The dots appear only when there are two or more pictures.
        if (size < 2) {
            indicator.visibility = View.GONE
        } else {
            indicator.setViewPager(viewPager)
            indicator.visibility = View.VISIBLE
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                // position is zero-based, so selecting the second of four pictures shows 2/4.
                tvCurrentPicture.text = String.format("${position + 1}/$size")
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

        })
    }

    override fun getManualId(): String {
        return manualId
    }

    override fun setManual(manualObject: ManualObject) {
        manual = manualObject
    }

    override fun setupStep() {
        manual?.also { manual ->
            if (currentPage == 0) llPrevious.visibility = View.GONE
            else llPrevious.visibility = View.VISIBLE
            // When steps is null, the safe calls make the right-hand side null, so llNext stays
            // visible.
            if (currentPage == manual.steps?.size?.minus(1)) llNext.visibility = View.GONE
            else llNext.visibility = View.VISIBLE
            val size = manual.steps?.getOrNull(currentPage)?.images?.size ?: 0
            if (size == 0) rlPictures.visibility = View.GONE
            else rlPictures.visibility = View.VISIBLE
            // For example, currentPage 2 of 5 steps reads 3/5.
            tvCurrentStep.text = String.format(
                "${currentPage + 1}/${manual.steps?.size ?: 0}"
            )
            // With a category title the header reads "title - name"; otherwise it shows just the
            // name.
            manual.category?.title?.also {
                tvManualTitle.text = String.format(
                    "$it - ${manual.name}"
                )
            } ?: run {
                tvManualTitle.text = manual.name
            }
            tvStepTitle.text = manual.steps?.getOrNull(currentPage)?.name ?: ""
            val htmlString = manual.steps?.getOrNull(currentPage)?.description
            // From API 24 on, the flags render in compact mode and separate list items with line
            // breaks; older versions use the single-argument form.
            tvStepDescription.text = htmlString?.run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(
                        this,
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or Html.FROM_HTML_MODE_COMPACT
                    )
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(this)
                }
            } ?: ""
            // The same HTML is also loaded into the web view with scripts disabled; when a step
            // has no description, the web view keeps whatever it showed before.
            webView.settings.javaScriptEnabled = false
            htmlString?.let {
                webView.loadData(it, "text/html; charset=utf-8", "UTF-8")
            }
            fadeItems()
        }
        // Runs even when manual is null, and in that case setupViewPager shows the empty-manual
        // state.
        setupViewPager()
    }

    override fun backToStart() {
        currentPage = 0
        // Resets to the first step and redraws it; the previous button is hidden because the index
        // is 0.
        setupStep()
    }

    override fun navigateToFullScreen() {
        // Looks up the ImageView of the root controller on the visible page to use as the start of
        // the transition; the result is null if that page has no controller or no view yet.
        val currentView = (viewPager.adapter as RouterPagerAdapter?)?.getRouter(viewPager.currentItem)
            ?.backstack?.firstOrNull()?.controller()?.view?.findViewById<ImageView>(R.id.ivPicture)
        val overlayLayout =
            View.inflate(this.activity!!, R.layout.current_picture_info_item, null)
        overlayLayout.findViewById<TextView>(R.id.tvCurrentPicture).text =
            String.format("${viewPager.currentItem + 1}/${manual!!.steps?.getOrNull(currentPage)?.images?.size ?: 0}")

        // Null paths become empty strings, so each index in the viewer matches the same picture in
        // the pager.
        val images = arrayListOf<String>()
        manual!!.steps?.getOrNull(currentPage)?.images?.forEach {
            images.add(it.imagePath ?: "")
        }

        val loader = object : ImageLoader<String> {
            override fun loadImage(imageView: ImageView, image: String) {
                // Each path is appended to a base URL read from the dorratro.pictures.url system
                // property, which has a built-in default.
                Glide
                    .with(activity!!)
                    .load(System.getProperty("dorratro.pictures.url", "https://manual-storage.example/") + image)
                    .into(imageView)
            }
        }
        StfalconImageViewer.Builder(
            activity!!,
            images,
            loader
        )
            .withStartPosition(viewPager.currentItem)
            .withHiddenStatusBar(true)
            .withTransitionFrom(currentView)
            .withOverlayView(overlayLayout)
            .withImageChangeListener {
                // it is the viewer's zero-based index, so the overlay counter stays one higher,
                // like the pager's.
                overlayLayout.findViewById<TextView>(R.id.tvCurrentPicture).text =
                    String.format("${it + 1}/${manual!!.steps?.getOrNull(currentPage)?.images?.size ?: 0}")
            }.show()
    }

    override fun showLoading(show: Boolean) {
        // GONE rather than INVISIBLE, so the hidden panel takes no space in the layout.
        llLoading.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showError(show: Boolean) {
        llError.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun navigateToHome() {
        val intent = Intent(activity, MainActivity::class.java).apply {
            // Requests that the existing task and the activities above MainActivity be cleared, so
            // back does not return to this screen. CLEAR_TASK takes effect only with NEW_TASK.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
        // The safe calls skip finish and the transition if the controller is no longer attached to
        // an activity.
        activity?.finish()
        activity?.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

}
