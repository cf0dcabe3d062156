/*
 * Runs MainActivity under Robolectric and checks the home tab: the three quick-access category
 * rows, the last-read-manual card, the error and try-again path, the buttons that start
 * ListActivity or DetailActivity, and the bottom bar that swaps HomeController, ManualController
 * and MoreController in the router. Each test builds its own activity, mostly through startMain,
 * and reads views by id. Started activities are read back from the Robolectric shadow, which hands
 * out each started intent once, so every click is followed by its own read. waitUntil covers loads
 * that finish after setup returns.
 */
package br.com.dorratro.features.main

import android.content.Intent
import android.view.View
import android.widget.TextView

import br.com.dorratro.AppTest
import br.com.dorratro.R
import br.com.dorratro.features.detail.DetailActivity
import br.com.dorratro.features.list.ListActivity
import br.com.dorratro.features.main.home.HomeController
import br.com.dorratro.features.main.manual.ManualController
import br.com.dorratro.features.main.more.MoreController
import br.com.dorratro.interactor.IManualInteractor
import br.com.dorratro.manager.IListManager
import br.com.dorratro.model.ItemObject
import br.com.dorratro.model.LastReadManual

import com.google.android.material.bottomnavigation.BottomNavigationView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The home tab, its navigation and the bottom bar. */
class HomeTest : AppTest() {

    private fun visibility(main: MainActivity, id: Int) = main.findViewById<View>(id).visibility

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    /**
     * Clicks the view, then takes the intent that click started. Because the declared return type
     * is non-null, a click that starts nothing fails at this return and not at a later assertion.
     */
    private fun click(main: MainActivity, id: Int): Intent {
        main.findViewById<View>(id).performClick()
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun homeShowsQuickAccessAndNoReadManual() {
        val main = startMain()
        // The three rows are compared as one list, so two swapped categories fail as well.
        assertEquals(listOf("Kitchen", "Laundry", "Garden"),
            listOf(R.id.tvCategory1, R.id.tvCategory2, R.id.tvCategory3).map { text(main, it) })
        assertEquals(View.VISIBLE, visibility(main, R.id.rlInfo))
        assertEquals(View.VISIBLE, visibility(main, R.id.tvNoReadManual))
        assertEquals(View.GONE, visibility(main, R.id.rlLastReadManual))
        // Waits until the shared list holds five items, the count the loaded tree gives in the
        // other tests, so the load the screen started is over before the test ends.
        waitUntil { get<IListManager>().getList().size == 5 }
    }

    @Test
    fun fewerCategoriesHideTheirRows() {
        val main = startMain()
        // The first backstack entry is the root controller, and the cast assumes the home tab is
        // that root.
        val home = main.routerController.backstack.first().controller() as HomeController
        // A single category, of type 0 with no children (the same argument order as
        // ListManagerTest's node helper), so rows 2 and 3 have nothing to show and must be GONE
        // rather than empty.
        home.setCategories(listOf(ItemObject("c9", "Only", null, 0, null, 0, null)))
        assertEquals("Only", text(main, R.id.tvCategory1))
        assertEquals(View.VISIBLE, visibility(main, R.id.rlCategory1))
        assertEquals(View.GONE, visibility(main, R.id.rlCategory2))
        assertEquals(View.GONE, visibility(main, R.id.rlCategory3))
    }

    @Test
    fun loadFailureShowsErrorAndTryAgainReloads() {
        // The server never issued this token, so every authorized call gets 401 and the first load
        // fails.
        preferences.edit().putString("token", "expired").commit()
        // Without fromLogin, a refused token sends the screen to LoginActivity (see
        // StartTest.refusedTokenOpensLogin). With it, the test reaches the home error layout
        // instead.
        val intent = Intent(Intent.ACTION_MAIN).putExtra("fromLogin", true)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitUntil { visibility(main, R.id.llError) == View.VISIBLE }
        assertEquals(View.GONE, visibility(main, R.id.llLoading))

        // A valid token has to be stored before the click, or the reload would fail again in the
        // same way.
        storeToken()
        main.findViewById<View>(R.id.btnTryAgain).performClick()
        waitUntil { text(main, R.id.tvCategory1) == "Kitchen" }
        assertEquals(View.GONE, visibility(main, R.id.llError))
    }

    @Test
    fun homeOpensCategoriesManualAndSearch() {
        val kitchen = ItemObject("c1", "Kitchen", null, 0, null, 0, null)
        // The last-read manual is stored before the activity starts, so the card is filled on
        // creation and tvNoReadManual is hidden.
        get<IManualInteractor>().setLastReadManual(LastReadManual("m1", "Coffee machine", kitchen, "m1.png"))
        val main = startMain()
        assertEquals("Coffee machine", text(main, R.id.tvManualTitle))
        assertEquals("Kitchen", text(main, R.id.tvCategory))
        assertEquals(View.GONE, visibility(main, R.id.tvNoReadManual))
        waitUntil { get<IListManager>().getList().isNotEmpty() }

        // Rows 2 and 3 each start ListActivity with the matching category as the Serializable
        // "folder" extra.
        for ((button, title) in listOf(R.id.btnCategory2 to "Laundry", R.id.btnCategory3 to "Garden")) {
            val list = click(main, button)
            assertEquals(ListActivity::class.java.name, list.component!!.className)
            assertEquals(title, (list.getSerializableExtra("folder") as ItemObject).title)
        }
        // getBooleanExtra defaults to false here, so a missing mode extra fails the assertion.
        assertTrue(click(main, R.id.llAllCategories).getBooleanExtra("allCategories", false))
        assertTrue(click(main, R.id.llSearch).getBooleanExtra("showSearchBar", false))
        val detail = click(main, R.id.cvLastManualRead)
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals("m1", detail.getStringExtra("manualId"))
    }

    @Test
    fun bottomBarSwapsTabs() {
        val main = startMain()
        val bar = main.findViewById<BottomNavigationView>(R.id.bottomBarNavigation)
        // A local function, so each call reads the current top of the backstack, which is the
        // controller on screen.
        fun shown() = main.routerController.backstack.last().controller()

        // Setting selectedItemId runs the bar's item listener just as a tap would.
        bar.selectedItemId = R.id.btnManual
        val manuals = shown()
        assertTrue(manuals is ManualController)
        assertEquals(main.getString(R.string.title_manuals), main.supportActionBar!!.title)
        // Choosing the tab that is already shown must keep the same controller instance;
        // assertSame compares identity, not equality.
        bar.selectedItemId = R.id.btnManual
        assertSame(manuals, shown())

        bar.selectedItemId = R.id.btnMore
        assertTrue(shown() is MoreController)
        bar.selectedItemId = R.id.btnHome
        assertTrue(shown() is HomeController)
        // After returning home, only the root is left: the other tabs replaced each other instead
        // of stacking above home.
        assertEquals(1, main.routerController.backstackSize)
    }

    @Test
    fun homeComesBackAfterARotationOnAnotherTab() {
        storeToken()
        // Built by hand rather than through startMain so that the controller can recreate the
        // activity, as a rotation does.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The views are read with safe calls, so the wait tolerates a layout that has no category
        // row yet.
        waitUntil { screen.get().findViewById<TextView>(R.id.tvCategory1)?.text?.isNotEmpty() == true }
        screen.get().findViewById<BottomNavigationView>(R.id.bottomBarNavigation).selectedItemId = R.id.btnManual
        screen.recreate()
        val main = screen.get()
        // Reading routerController throws until the recreated activity has set it up, so the wait
        // retries until the read succeeds.
        waitUntil { runCatching { main.routerController }.isSuccess }
        main.findViewById<BottomNavigationView>(R.id.bottomBarNavigation).selectedItemId = R.id.btnHome
        assertTrue(main.routerController.backstack.last().controller() is HomeController)
    }
}
