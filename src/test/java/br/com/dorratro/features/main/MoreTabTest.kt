/*
 * Opens the More tab of MainActivity and checks what each button starts. Rate, contact and the two
 * terms buttons start intents carrying data URIs. Logout starts LoginActivity, finishes the screen
 * and empties the stored session values. The second test makes the market link unresolvable, so
 * the rate button has to end up starting the web store address.
 */
package br.com.dorratro.features.main

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView

import br.com.dorratro.AppTest
import br.com.dorratro.R
import br.com.dorratro.features.login.LoginActivity

import com.google.android.material.bottomnavigation.BottomNavigationView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The More tab. */
class MoreTabTest : AppTest() {

    @Test
    fun moreTabOpensLinksAndLogsOut() {
        val main = startMain()
        main.findViewById<BottomNavigationView>(R.id.bottomBarNavigation).selectedItemId = R.id.btnMore
        ShadowLooper.idleMainLooper()
        // The version label is compared with a fixed string, so this assertion follows the app's
        // version name.
        assertEquals("v1.0.6", main.findViewById<TextView>(R.id.tvVersion).text)

        fun open(id: Int): Intent {
            main.findViewById<View>(id).performClick()
            return shadowOf(main).nextStartedActivity
        }
        assertEquals("market://details?id=br.com.dorratro", open(R.id.btnRate).dataString)
        assertEquals("mailto:contact@app-support.example", open(R.id.btnContact).dataString)
        // Only the file name at the end of the URI is checked, not the host.
        assertTrue(open(R.id.btnUseTerms).dataString!!.endsWith("APP_TERMS.pdf"))
        assertTrue(open(R.id.btnPrivacyTerms).dataString!!.endsWith("APP_PRIVACY.pdf"))

        assertEquals(LoginActivity::class.java.name, open(R.id.btnLogout).component!!.className)
        assertTrue(main.isFinishing)
        // Logout leaves both keys as empty strings; if they had been removed, getString with a
        // null default would return null and fail here.
        assertEquals("", preferences.getString("token", null))
        assertEquals("", preferences.getString("lastReadManual", null))
    }

    @Test
    fun rateFallsBackToTheWebStore() {
        val main = startMain()
        main.findViewById<BottomNavigationView>(R.id.bottomBarNavigation).selectedItemId = R.id.btnMore
        ShadowLooper.idleMainLooper()
        val web = "https://play.google.com/store/apps/details?id=br.com.dorratro"
        // With checkActivities(true), starting an intent that nothing resolves throws
        // ActivityNotFoundException. Only the https intent gets a ResolveInfo, so the market
        // intent cannot start.
        shadowOf(main.application).checkActivities(true)
        shadowOf(main.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)), ResolveInfo())

        main.findViewById<View>(R.id.btnRate).performClick()
        assertEquals(web, shadowOf(main).nextStartedActivity.dataString)
    }
}
