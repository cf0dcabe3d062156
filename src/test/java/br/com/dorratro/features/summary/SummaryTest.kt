/*
 * Opens SummaryActivity for manual m1 and checks its step rows, what tapping a step does, and the
 * error and home paths. A tap normally starts DetailActivity at that step and finishes the screen.
 * When the screen was opened from the detail screen, a tap instead returns the step position as
 * the result and finishes. Rows are tapped by dispatching down and up touch events to the
 * RecyclerView, so the list's own touch handling is exercised.
 */
package br.com.dorratro.features.summary

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.dorratro.AppTest
import br.com.dorratro.R
import br.com.dorratro.features.detail.DetailActivity
import br.com.dorratro.features.main.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The summary of a manual. */
class SummaryTest : AppTest() {

    private lateinit var summary: SummaryActivity

    /**
     * A getter, so each read looks the list up on the current summary activity.
     */
    private val steps: RecyclerView get() = summary.findViewById(R.id.rvSteps)

    private fun open(fromDetail: Boolean = false) {
        // isFromDetail is always put, false by default, so both modes pass an explicit value.
        val intent = Intent().putExtra("manualId", "m1").putExtra("isFromDetail", fromDetail)
        summary = Robolectric.buildActivity(SummaryActivity::class.java, intent).setup().get()
    }

    /**
     * Three rows is m1's step count in the loaded data. tap and text need those children to be
     * laid out.
     */
    private fun loaded() = waitUntil { steps.childCount == 3 }

    /** Taps a row as a finger does: down, then up, at its centre. */
    private fun tap(position: Int) {
        val row = steps.getChildAt(position)
        // left and top are relative to the RecyclerView, which are the coordinates its
        // dispatchTouchEvent expects.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        // Down and up share one timestamp, so the gesture takes no time and reads as a tap, not a
        // long press.
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            steps.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
        // Runs the work the tap posted to the main looper before the test reads what it started.
        ShadowLooper.idleMainLooper()
    }

    private fun text(row: Int, id: Int) = steps.getChildAt(row).findViewById<TextView>(id).text.toString()

    @Test
    fun summaryListsStepsAndOpensTheTappedOne() {
        storeToken()
        open()
        loaded()
        assertEquals("Coffee machine", summary.findViewById<TextView>(R.id.tvCategory).text)
        // Row labels count from 1 while row indices count from 0.
        assertEquals(listOf("1", "2", "3"), (0..2).map { text(it, R.id.tvPosition) })
        assertEquals(listOf("Fill the tank", "Add the coffee", "Brew"), (0..2).map { text(it, R.id.tvStep) })

        tap(1)
        val detail = shadowOf(summary).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals("m1", detail.getStringExtra("manualId"))
        // Tapping row 1 passes position 1, so the extra is zero-based.
        assertEquals(1, detail.getIntExtra("position", -1))
        assertTrue(summary.isFinishing)
    }

    @Test
    fun fromDetailTheTappedStepGoesBack() {
        storeToken()
        open(fromDetail = true)
        loaded()
        tap(2)
        assertEquals(Activity.RESULT_OK, shadowOf(summary).resultCode)
        // Row 2 is returned as position 2 in the result intent.
        assertEquals(2, shadowOf(summary).resultIntent.getIntExtra("position", -1))
        assertTrue(summary.isFinishing)
    }

    @Test
    fun loadFailureShowsErrorTryAgainReloadsAndHomeReturns() {
        // No token is stored yet, so the first load fails and shows the error. Storing one before
        // the retry lets the reload succeed.
        open()
        waitUntil { summary.findViewById<View>(R.id.llError).visibility == View.VISIBLE }
        storeToken()
        summary.findViewById<View>(R.id.btnTryAgain).performClick()
        loaded()
        assertEquals(View.GONE, summary.findViewById<View>(R.id.llError).visibility)

        shadowOf(summary).clickMenuItem(R.id.btnHome)
        // Home starts MainActivity and closes the summary screen.
        assertEquals(MainActivity::class.java.name, shadowOf(summary).nextStartedActivity.component!!.className)
        assertTrue(summary.isFinishing)
    }
}
