package br.com.dorratro

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.dorratro.features.main.MainActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app as its host does (README): Robolectric creates DorratroApplication and the
 * launcher MainActivity, pointed by -Ddorratro.api.url (and -Ddorratro.pictures.url) at a running
 * API; this prints the screen that opened and the texts it shows. Surefire runs it only when asked:
 * -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        println("API: " + System.getProperty("dorratro.api.url", "the default address"))
        var screen: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(300) {
            ShadowLooper.idleMainLooper()
            if (screen.isFinishing || (screen.findViewById<TextView>(R.id.tvCategory1)?.text ?: "") != "") return@repeat
            Thread.sleep(10)
        }
        shadowOf(screen).nextStartedActivity?.let { next ->
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            screen = Robolectric.buildActivity(type, next).setup().get()
            ShadowLooper.idleMainLooper()
        }
        println("Screen: " + screen.javaClass.simpleName)
        printTexts(screen.window.decorView)
        stopKoin()
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
