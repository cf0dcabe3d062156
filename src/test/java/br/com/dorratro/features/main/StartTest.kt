/*
 * Checks how MainActivity starts, depending on the stored token. With no token, or one the server
 * refuses, the screen finishes and LoginActivity starts. An accepted token shows the bottom bar
 * and the home categories. Destroying the activity during the check must stop it from starting
 * anything. The first test also confirms that Robolectric runs DorratroApplication with DBFlow
 * given a context.
 */
package br.com.dorratro.features.main

import android.view.View
import android.widget.TextView

import br.com.dorratro.AppTest
import br.com.dorratro.R
import br.com.dorratro.application.DorratroApplication
import br.com.dorratro.features.login.LoginActivity

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.raizlabs.android.dbflow.config.FlowManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The start and the session check. */
class StartTest : AppTest() {

    @Test
    fun withoutTokenLoginOpens() {
        assertEquals(DorratroApplication::class.java, RuntimeEnvironment.getApplication().javaClass)
        // Fails if DBFlow was never given a context, that is, if the application's setup did not
        // run.
        assertNotNull(FlowManager.context)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The session check ends after setup returns, so the test waits for finishing before
        // reading the started activity.
        waitUntil { main.isFinishing }
        assertEquals(LoginActivity::class.java.name, nextStarted(main))
    }

    @Test
    fun acceptedTokenShowsBottomBarAndHome() {
        storeToken()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { main.findViewById<TextView>(R.id.tvCategory1)?.text == "Kitchen" }
        assertEquals(View.VISIBLE, main.findViewById<BottomNavigationView>(R.id.bottomBarNavigation).visibility)
        assertEquals("Laundry", main.findViewById<TextView>(R.id.tvCategory2).text)
    }

    @Test
    fun refusedTokenOpensLogin() {
        // This token was never issued, so the server answers the authenticated check with 401.
        preferences.edit().putString("token", "not-a-token").commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { main.isFinishing }
        assertEquals(LoginActivity::class.java.name, nextStarted(main))
    }

    @Test
    fun leavingDuringTheSessionCheckStopsIt() {
        preferences.edit().putString("token", "not-a-token").commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).create()
        // The activity is destroyed before the check ends. After settle lets pending work run,
        // nothing may have been started.
        main.destroy()
        settle()
        assertNull(nextStarted(main.get()))
    }
}
