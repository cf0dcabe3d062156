/*
 * Runs the home screen by inflating its layout, binding its views and handing every user action to
 * an injected presenter, which answers by calling back into the HomeContract.View methods here.
 * Data flows one way: the presenter pushes categories, the last read manual and loading, error or
 * info states into the views, and the click handlers only forward to the presenter or open an
 * activity. Navigation methods start ListActivity or DetailActivity with an extra and a slide
 * transition. The presenter is started once the layout is inflated, asked again for data each time
 * the host activity resumes, and stopped on destroy.
 */
package br.com.dorratro.features.main.home

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import br.com.dorratro.R
import br.com.dorratro.features.base.BaseController
import br.com.dorratro.features.detail.DetailActivity
import br.com.dorratro.features.list.ListActivity
import br.com.dorratro.model.ItemObject
import br.com.dorratro.model.LastReadManual
import com.bumptech.glide.Glide
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.parameter.parametersOf

/**
 * Acts as the view half of HomeContract; the presenter holds this instance and drives all
 * on-screen state through the overridden methods.
 */
class HomeController : BaseController(), KoinComponent, HomeContract.View {

    // Retained View variables
    private lateinit var viewLayout: View
    /**
     * These lateinit views are filled only by setupFields, so any presenter callback that arrives
     * before it has run throws UninitializedPropertyAccessException.
     */
    private lateinit var rlInfo: RelativeLayout
    private lateinit var llError: LinearLayout
    private lateinit var llSearch: LinearLayout
    private lateinit var ivManual: ImageView
    private lateinit var llLoading: LinearLayout
    private lateinit var tvCategory: TextView
    private lateinit var btnTryAgain: Button
    private lateinit var btnCategory1: Button
    private lateinit var btnCategory2: Button
    private lateinit var btnCategory3: Button
    private lateinit var ivCategory1: ImageView
    private lateinit var ivCategory2: ImageView
    private lateinit var ivCategory3: ImageView
    private lateinit var tvCategory1: TextView
    private lateinit var tvCategory2: TextView
    private lateinit var tvCategory3: TextView
    private lateinit var tvManualTitle: TextView
    private lateinit var tvNoReadManual: TextView
    private lateinit var llAllCategories: LinearLayout
    private lateinit var rlLastReadManual: RelativeLayout
    private lateinit var cvLastManualRead: CardView
    private lateinit var rlCategory1: RelativeLayout
    private lateinit var rlCategory2: RelativeLayout
    private lateinit var rlCategory3: RelativeLayout

    // Dependency Injection
    private val presenter: HomeContract.Presenter by inject { parametersOf(this) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        viewLayout = inflater.inflate(R.layout.controller_home, container, false)

        // The presenter starts before the view is returned, so callbacks it makes at once touch
        // views that must already be bound.
        presenter.start()

        return viewLayout
    }

    /**
     * Every lookup reads viewLayout, so this works only after onCreateView has assigned it.
     */
    override fun setupFields() {
        rlInfo = viewLayout.findViewById(R.id.rlInfo)
        llError = viewLayout.findViewById(R.id.llError)
        llSearch = viewLayout.findViewById(R.id.llSearch)
        ivManual = viewLayout.findViewById(R.id.ivManual)
        llLoading = viewLayout.findViewById(R.id.llLoading)
        tvCategory = viewLayout.findViewById(R.id.tvCategory)
        btnTryAgain = viewLayout.findViewById(R.id.btnTryAgain)
        btnCategory1 = viewLayout.findViewById(R.id.btnCategory1)
        btnCategory2 = viewLayout.findViewById(R.id.btnCategory2)
        btnCategory3 = viewLayout.findViewById(R.id.btnCategory3)
        ivCategory1 = viewLayout.findViewById(R.id.ivCategory1)
        ivCategory2 = viewLayout.findViewById(R.id.ivCategory2)
        ivCategory3 = viewLayout.findViewById(R.id.ivCategory3)
        tvCategory1 = viewLayout.findViewById(R.id.tvCategory1)
        tvCategory2 = viewLayout.findViewById(R.id.tvCategory2)
        tvCategory3 = viewLayout.findViewById(R.id.tvCategory3)
        tvManualTitle = viewLayout.findViewById(R.id.tvManualTitle)
        tvNoReadManual = viewLayout.findViewById(R.id.tvNoReadManual)
        llAllCategories = viewLayout.findViewById(R.id.llAllCategories)
        rlLastReadManual = viewLayout.findViewById(R.id.rlLastReadManual)
        cvLastManualRead = viewLayout.findViewById(R.id.cvLastManualRead)
        rlCategory1 = viewLayout.findViewById(R.id.rlCategory1)
        rlCategory2 = viewLayout.findViewById(R.id.rlCategory2)
        rlCategory3 = viewLayout.findViewById(R.id.rlCategory3)
    }

    override fun setupFieldsListener() {
        llSearch.setOnClickListener { navigateToSearch() }
        // Rows pass their one-based position, and the all-categories link passes 0; the presenter
        // decides what each index opens.
        btnCategory1.setOnClickListener { presenter.navigateToCategory(1) }
        btnCategory2.setOnClickListener { presenter.navigateToCategory(2) }
        btnCategory3.setOnClickListener { presenter.navigateToCategory(3) }
        llAllCategories.setOnClickListener { presenter.navigateToCategory(0) }
        cvLastManualRead.setOnClickListener { presenter.navigateToDetail() }
        btnTryAgain.setOnClickListener { presenter.refresh() }
    }

    /**
     * Opens the list in search mode rather than in a folder, without going through the presenter.
     * activity!! throws if the controller is not attached to an activity.
     */
    private fun navigateToSearch() {
        activity!!.startActivity(
            Intent(activity!!, ListActivity::class.java)
                .putExtra("showSearchBar", true)
        )
        activity!!.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    /**
     * The folder travels as an Intent extra, so ItemObject must be Parcelable or Serializable for
     * putExtra to accept it.
     */
    override fun navigateToList(folder: ItemObject) {
        startActivity(
            Intent(activity!!, ListActivity::class.java)
                .putExtra("folder", folder)
        )
        activity!!.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    /**
     * Rows with a category are shown and the others hidden, so a later call with more categories
     * brings back a row hidden by an earlier call.
     */
    override fun setCategories(categories: List<ItemObject>) {
        // The three when blocks run in order and each may hide later rows. Example: with 2
        // categories, rows 1 and 2 are shown and filled, and the third block hides row 3. With 0,
        // the first block hides all three, and the later blocks hide them again. Each index is
        // read only after its size check, so short lists never go out of bounds.
        when {
            categories.size > 0 -> {
                rlCategory1.visibility = View.VISIBLE
                tvCategory1.text = categories[0].title
                // The image path is appended to the pictures' base address (the system property
                // dorratro.pictures.url overrides it). The grey logo is shown if the load fails.
                Glide.with(activity!!)
                    .load(System.getProperty("dorratro.pictures.url", "https://files.example/") + categories[0].imgSrc)
                    .centerCrop()
                    .error(ContextCompat.getDrawable(activity!!, R.drawable.ic_logo_grey))
                    .into(ivCategory1)
            }

            else -> {
                rlCategory1.visibility = View.GONE
                rlCategory2.visibility = View.GONE
                rlCategory3.visibility = View.GONE
            }
        }

        when {
            categories.size > 1 -> {
                rlCategory2.visibility = View.VISIBLE
                tvCategory2.text = categories[1].title
                Glide.with(activity!!)
                    .load(System.getProperty("dorratro.pictures.url", "https://files.example/") + categories[1].imgSrc)
                    .centerCrop()
                    .error(ContextCompat.getDrawable(activity!!, R.drawable.ic_logo_grey))
                    .into(ivCategory2)
            }

            else -> {
                rlCategory2.visibility = View.GONE
                rlCategory3.visibility = View.GONE
            }
        }

        when {
            categories.size > 2 -> {
                rlCategory3.visibility = View.VISIBLE
                tvCategory3.text = categories[2].title
                Glide.with(activity!!)
                    .load(System.getProperty("dorratro.pictures.url", "https://files.example/") + categories[2].imgSrc)
                    .centerCrop()
                    .error(ContextCompat.getDrawable(activity!!, R.drawable.ic_logo_grey))
                    .into(ivCategory3)
            }

            else -> rlCategory3.visibility = View.GONE
        }
    }

    /**
     * A null manual hides the card and shows the "no read manual" text. Unlike the category
     * images, this image is not center-cropped.
     */
    override fun setLastReadManual(lastReadManual: LastReadManual?) {
        when {
            lastReadManual != null -> {
                Glide.with(activity!!)
                    .load(System.getProperty("dorratro.pictures.url", "https://files.example/") + lastReadManual.pictureUrl)
                    .error(ContextCompat.getDrawable(activity!!, R.drawable.ic_logo_grey))
                    .into(ivManual)
                tvManualTitle.text = lastReadManual.title
                // A manual with no category shows an empty label instead of keeping the text from
                // a previous call.
                tvCategory.text = lastReadManual.category?.title ?: ""
                rlLastReadManual.visibility = View.VISIBLE
                tvNoReadManual.visibility = View.GONE
            }

            else -> {
                rlLastReadManual.visibility = View.GONE
                tvNoReadManual.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only the manual id is passed, so DetailActivity loads the rest itself from "manualId".
     */
    override fun navigateToDetail(id: String) {
        startActivity(
            Intent(activity!!, DetailActivity::class.java)
                .putExtra("manualId", id)
        )
        activity!!.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    /**
     * Loading, error and info panels are toggled on their own, so the presenter must set each one;
     * showing one does not hide the others.
     */
    override fun showLoading(show: Boolean) {
        llLoading.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showError(show: Boolean) {
        llError.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Opens the list with the "allCategories" flag instead of a folder extra.
     */
    override fun navigateToListAllCategories() {
        startActivity(
            Intent(activity!!, ListActivity::class.java)
                .putExtra("allCategories", true)
        )
        activity!!.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    override fun showInfo(show: Boolean) {
        rlInfo.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Calls the presenter every time the host activity resumes, for example after returning from
     * the list or detail screen, so the categories and the last read manual are fetched again.
     */
    override fun onActivityResumed(activity: Activity) {
        presenter.getInfos()
    }

    override fun onDestroy() {
        // The presenter is stopped before the base class tears down, while the controller and its
        // views still exist.
        presenter.stop()
        super.onDestroy()
    }
}
