/*
 * Calls the interactors directly, resolved from Koin, and checks that refused, unknown and
 * unreachable requests come back as values with empty data and a status or message. It also checks
 * that the login screen turns an unreachable server into a toast. serverDown rebuilds the network
 * clients against a port with no listener, and only the last test calls it. One test checks that a
 * failed fetch keeps the shared list as it was.
 */
package br.com.dorratro.interactor

import android.view.View
import android.widget.TextView

import br.com.dorratro.AppTest
import br.com.dorratro.R
import br.com.dorratro.features.login.LoginActivity
import br.com.dorratro.model.LoginRequest

import java.net.ServerSocket

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.core.get
import org.robolectric.Robolectric

/** Failed calls come back as results, never as exceptions, and the screens read them. */
class InteractorFailureTest : AppTest() {

    /** Points the app's network clients at a local port where nothing listens. */
    private fun serverDown() {
        // The current address is saved so the finally block can restore it, and later readers of
        // the property get the working address.
        val url = System.getProperty("dorratro.api.url")
        // Port 0 asks the system for a free port. Closing the socket right away leaves that port
        // with no listener, so connections to it are refused.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("dorratro.api.url", "http://127.0.0.1:$port/api/")
        try {
            // Clients built here keep the dead address after the property is restored.
            buildNetworkClients()
        } finally {
            System.setProperty("dorratro.api.url", url)
        }
    }

    @Test
    fun refusedTokenGivesEmptyResults() {
        preferences.edit().putString("token", "expired").commit()
        val categories = runBlocking { get<ICategoryInteractor>().getCategoriesQuickAccess() }
        assertNull(categories.data)
        assertEquals("Unauthorized", categories.title)
        // The server answers unauthorized calls with 401; isAuthenticated passes that status
        // through.
        assertEquals(401, runBlocking { get<ILoginInteractor>().isAuthenticated() })
    }

    @Test
    fun unknownManualGivesNoDataAndNoSummary() {
        storeToken()
        val manuals = get<IManualInteractor>()
        assertNull(runBlocking { manuals.getManual("nope") }.data)
        // getSummary gives null on failure, not a result with null data as getManual does.
        assertNull(runBlocking { manuals.getSummary("nope") })
        assertEquals(listOf("Fill the tank", "Add the coffee", "Brew"), runBlocking { manuals.getSummary("m1") }!!.steps)
    }

    @Test
    fun failedListFetchKeepsTheSharedList() {
        storeToken()
        val lists = get<IListInteractor>()
        runBlocking { lists.getList() }
        preferences.edit().putString("token", "expired").commit()
        // The second fetch is refused, and it must leave the five items from the first fetch in
        // the local list instead of clearing it.
        runBlocking { lists.getList() }
        assertEquals(5, lists.getLocalList().size)
    }

    @Test
    fun unreachableServerGivesMessagesAndLoginSaysSo() {
        serverDown()
        val login = get<ILoginInteractor>()
        val result = runBlocking { login.login(LoginRequest("ana@dorratro.example", "Manuals#2026")) }
        assertNull(result.data)
        // No HTTP answer arrived, so there is no status; the message comes from the failure, and
        // isAuthenticated reports -1.
        assertNull(result.status)
        assertNotNull(result.throwableMessage)
        assertEquals(-1, runBlocking { login.isAuthenticated() })

        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        screen.findViewById<TextView>(R.id.etEmail).text = "ana@dorratro.example"
        screen.findViewById<TextView>(R.id.etPass).text = "Manuals#2026"
        screen.findViewById<View>(R.id.btnLogin).performClick()
        // The login call ends after the click returns, so the test waits for a toast to appear.
        waitUntil { lastToast() != null }
        assertEquals(screen.getString(R.string.message_error_connect_server), lastToast())
    }
}
