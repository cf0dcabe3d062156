package br.com.dorratro

import android.app.Activity
import android.content.DialogInterface
import android.content.SharedPreferences
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import br.com.dorratro.features.main.MainActivity
import br.com.dorratro.model.LoginRequest
import br.com.dorratro.rest.LoginApi

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Before
import org.junit.Assert.fail
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * Base of the tests: the app's own Application and Koin modules against the stand-in API, on a
 * screen tall enough for every row of the lists.
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "h1200dp")
abstract class AppTest : KoinComponent {

    /** The network clients of this test's process resolve their dependencies in this test's Koin. */
    @Before
    fun buildNetworkClients() {
        NETWORK_FILES.forEach { ReflectionHelpers.callStaticMethod<Unit>(Class.forName(it), "__staticInitializer__") }
    }

    @After
    fun stopKoinAfterTest() = stopKoin()

    val preferences: SharedPreferences get() = get()

    /** Logs in through the app's LoginApi and stores the token as the login screen does. */
    fun storeToken(email: String = "ana@dorratro.example", password: String = "Manuals#2026") {
        val result = runBlocking { get<LoginApi>().login(LoginRequest(email, password)) }
        preferences.edit().putString("token", result.data!!.token).commit()
    }

    /** The launcher with a stored token, once the home tab shows its categories. */
    fun startMain(): MainActivity {
        storeToken()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { main.findViewById<TextView>(R.id.tvCategory1)?.text?.isNotEmpty() == true }
        return main
    }

    /** The titles of the rows that a list shows. */
    fun rowTitles(list: RecyclerView): List<String> {
        ShadowLooper.idleMainLooper()
        return (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.tvTitle)?.text?.toString()
                ?: list.getChildAt(it).findViewById<TextView>(R.id.tvMessage).text.toString()
        }
    }

    /** The row of a list with that title. */
    fun row(list: RecyclerView, title: String): View = list.getChildAt(rowTitles(list).indexOf(title))

    /** Picks an option of the "..." menu of a manual row. */
    fun chooseOption(list: RecyclerView, title: String, option: Int) {
        row(list, title).findViewById<View>(R.id.btnOptions).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(option))
        ShadowLooper.idleMainLooper()
    }

    /** Types a page in the go-to-page dialog and presses Go. */
    fun goToPage(page: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.etPage)!!.setText(page)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Runs the main looper, moving its clock on so that layout frames come, until the condition
     * holds, while IO work goes on in other threads.
     */
    fun waitUntil(condition: () -> Boolean) {
        repeat(500) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not met in time")
    }

    /**
     * Runs the main looper for half a second, long enough for a request to the stand-in to end; a
     * crash in it fails the test.
     */
    fun settle() {
        var crash: Throwable? = null
        val handler = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
        repeat(50) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        Thread.currentThread().uncaughtExceptionHandler = handler
        crash?.let { throw it }
    }

    fun nextStarted(activity: Activity): String? =
        shadowOf(activity).nextStartedActivity?.component?.className

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
