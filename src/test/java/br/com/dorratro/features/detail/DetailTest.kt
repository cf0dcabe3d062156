/*
 * Drives DetailActivity against the test API. A test stores a token, or leaves it out on purpose,
 * then opens the screen with a manual id and an optional zero-based starting position. It waits
 * until the steps arrive, then taps views or menu items and reads the step counter, the titles and
 * the visibilities. Manual m1 has three steps, with two pictures on the first and none on the
 * third. m2 loads only once a token is stored, and m4 has no steps.
 */
package br.com.dorratro.features.detail

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import br.com.dorratro.AppTest
import br.com.dorratro.R
import br.com.dorratro.features.main.MainActivity
import br.com.dorratro.features.summary.SummaryActivity
import br.com.dorratro.interactor.IManualInteractor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Reading a manual, and the detail screen's menu. */
class DetailTest : AppTest() {

    private lateinit var detail: DetailActivity

    /**
     * The screen reads manualId and position from its intent when it is created, so each opening
     * builds a new DetailActivity; position 2 opens step 3/3.
     */
    private fun open(manualId: String, position: Int = 0) {
        val intent = Intent().putExtra("manualId", manualId).putExtra("position", position)
        detail = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
    }

    private fun text(id: Int) = detail.findViewById<TextView>(id).text.toString()

    private fun visibility(id: Int) = detail.findViewById<View>(id).visibility

    private fun click(id: Int) = detail.findViewById<View>(id).performClick()

    /**
     * The looper runs after the click so that any work the item posts is done before the next
     * assertion.
     */
    private fun menu(id: Int) {
        shadowOf(detail).clickMenuItem(id)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun readsStepByStep() {
        storeToken()
        open("m1")
        // Steps load off the main thread, so the test polls until the counter shows the first of
        // three steps.
        waitUntil { text(R.id.tvCurrentStep) == "1/3" }
        assertEquals("Kitchen - Coffee machine", text(R.id.tvManualTitle))
        assertEquals("Fill the tank", text(R.id.tvStepTitle))
        assertEquals("Fill the water tank up to the MAX mark.", text(R.id.tvStepDescription).trim())
        assertEquals("1/2", text(R.id.tvCurrentPicture))
        assertEquals(View.VISIBLE, visibility(R.id.indicator))
        assertEquals(View.GONE, visibility(R.id.llPrevious))
        assertEquals("m1", get<IManualInteractor>().getLastReadManual()!!.id)

        click(R.id.llNext)
        assertEquals("2/3", text(R.id.tvCurrentStep))
        assertEquals("Add the coffee", text(R.id.tvStepTitle))
        assertEquals(View.GONE, visibility(R.id.indicator))
        assertEquals(View.VISIBLE, visibility(R.id.llPrevious))

        click(R.id.llNext)
        assertEquals("3/3", text(R.id.tvCurrentStep))
        assertEquals(View.GONE, visibility(R.id.llNext))
        // The last step has no pictures, so their panel is hidden, along with the Next button.
        assertEquals(View.GONE, visibility(R.id.rlPictures))

        click(R.id.llPrevious)
        assertEquals("2/3", text(R.id.tvCurrentStep))
    }

    @Test
    fun loadFailureShowsErrorAndTryAgainReloads() {
        // No token is stored yet, so the load fails and the error panel replaces the loading one.
        open("m2")
        waitUntil { visibility(R.id.llError) == View.VISIBLE }
        assertEquals(View.GONE, visibility(R.id.llLoading))

        storeToken()
        click(R.id.btnTryAgain)
        waitUntil { text(R.id.tvCurrentStep) == "1/2" }
        assertEquals(View.GONE, visibility(R.id.llError))
    }

    @Test
    fun leavingWhileLoadingStopsTheLoad() {
        // The controller is kept so that the screen can go through pause, stop and destroy while
        // the retried load is still running.
        val screen = Robolectric.buildActivity(DetailActivity::class.java, Intent().putExtra("manualId", "m2")).setup()
        detail = screen.get()
        waitUntil { visibility(R.id.llError) == View.VISIBLE }
        storeToken()
        click(R.id.btnTryAgain)
        ShadowLooper.idleMainLooper()
        screen.pause().stop().destroy()
        settle()
        // settle runs long enough for the request to end; with no last-read manual recorded, the
        // result that arrived after destroy was not acted on.
        assertNull(get<IManualInteractor>().getLastReadManual())
    }

    @Test
    fun manualWithoutStepsShowsEmptyPanel() {
        storeToken()
        open("m4")
        waitUntil { visibility(R.id.llEmptyManual) == View.VISIBLE }
        assertEquals(View.GONE, visibility(R.id.rlActions))
    }

    @Test
    fun menuMovesBetweenStepsAndScreens() {
        storeToken()
        open("m1", 2)
        waitUntil { text(R.id.tvCurrentStep) == "3/3" }

        menu(R.id.btnBackToStart)
        assertEquals("1/3", text(R.id.tvCurrentStep))

        // An empty page and a page past the last both give the out-of-range toast with the step
        // count, 3, and the screen stays on step 1.
        for (page in listOf("", "4")) {
            menu(R.id.btnGoToPage)
            goToPage(page)
            assertEquals(detail.getString(R.string.message_error_page, 3), lastToast())
            assertEquals("1/3", text(R.id.tvCurrentStep))
        }
        menu(R.id.btnGoToPage)
        // Typed pages count from one: page 3 shows 3/3.
        goToPage("3")
        assertEquals("3/3", text(R.id.tvCurrentStep))

        menu(R.id.btnSummary)
        val summary = shadowOf(detail).nextStartedActivity
        assertEquals(SummaryActivity::class.java.name, summary.component!!.className)
        assertTrue(summary.getBooleanExtra("isFromDetail", false))
        // The summary screen returns a zero-based position, so position 1 shows step 2/3.
        shadowOf(detail).receiveResult(summary, Activity.RESULT_OK, Intent().putExtra("position", 1))
        ShadowLooper.idleMainLooper()
        assertEquals("2/3", text(R.id.tvCurrentStep))

        menu(R.id.btnHome)
        assertEquals(MainActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        assertTrue(detail.isFinishing)
    }

    @Test
    fun expandShowsTheShownPictureFullScreen() {
        storeToken()
        open("m1")
        waitUntil { text(R.id.tvCurrentPicture) == "1/2" }
        detail.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        assertEquals("2/2", text(R.id.tvCurrentPicture))

        // The menu's expand item and the full-screen button both open the viewer dialog. It must
        // start on the picture the screen shows, item 1, and keep its own counter in step with its
        // pager.
        for (show in listOf({ menu(R.id.btnExpand) }, { click(R.id.btnFullScreen) })) {
            show()
            val viewer = ShadowDialog.getLatestDialog()
            assertTrue(viewer.isShowing)
            val root = viewer.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            val pictures = root.getChildAt(0) as ViewPager
            assertEquals(1, pictures.currentItem)
            assertEquals("2/2", viewer.findViewById<TextView>(R.id.tvCurrentPicture).text)
            pictures.currentItem = 0
            assertEquals("1/2", viewer.findViewById<TextView>(R.id.tvCurrentPicture).text)
            viewer.dismiss()
        }
    }
}
