/*
 * Checks the Manuals tab of MainActivity: its rows for folders and manuals, the error layout when
 * the shared list is empty, and the option buttons of a manual row that start SummaryActivity or
 * DetailActivity or ask for a page number. The main field must be set, by openManualsTab or
 * directly, before started() is used. Each started activity is then taken once from the shadow's
 * queue. Rows are found by their title.
 */
package br.com.dorratro.features.main

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import br.com.dorratro.AppTest
import br.com.dorratro.R
import br.com.dorratro.features.detail.DetailActivity
import br.com.dorratro.features.list.ListActivity
import br.com.dorratro.features.summary.SummaryActivity
import br.com.dorratro.manager.IListManager
import br.com.dorratro.model.ItemObject

import com.google.android.material.bottomnavigation.BottomNavigationView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.get
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The Manuals tab and the options of its manual rows. */
class ManualTabTest : AppTest() {

    /**
     * lateinit: calling started() before a test assigns this field throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity

    private fun openManualsTab(): RecyclerView {
        main = startMain()
        // The tab builds its rows from the shared list, so the list must be loaded before the tab
        // is chosen; idleMainLooper then runs the work that the tab switch posted.
        waitUntil { get<IListManager>().getList().isNotEmpty() }
        main.findViewById<BottomNavigationView>(R.id.bottomBarNavigation).selectedItemId = R.id.btnManual
        ShadowLooper.idleMainLooper()
        return main.findViewById(R.id.rvManuals)
    }

    /**
     * Nullable, because nothing may have been started; the page-number check relies on that null.
     */
    private fun started(): Intent? = shadowOf(main).nextStartedActivity

    @Test
    fun rowsOpenFoldersManualsAndSearch() {
        val list = openManualsTab()
        // Four folders first, then one manual, in the tree's order.
        assertEquals(listOf("Kitchen", "Laundry", "Garden", "Workshop", "Quick start guide"), rowTitles(list))

        row(list, "Laundry").performClick()
        val folder = started()!!
        assertEquals(ListActivity::class.java.name, folder.component!!.className)
        assertEquals("c2", (folder.getSerializableExtra("folder") as ItemObject).id)

        row(list, "Quick start guide").performClick()
        val detail = started()!!
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals("m6", detail.getStringExtra("manualId"))
        // A manual row opens the reader at position 0, the first step.
        assertEquals(0, detail.getIntExtra("position", -1))

        main.findViewById<View>(R.id.btnSearch).performClick()
        assertTrue(started()!!.getBooleanExtra("showSearchBar", false))
    }

    @Test
    fun emptyListShowsErrorUntilTryAgainFindsRows() {
        main = startMain()
        waitUntil { get<IListManager>().getList().isNotEmpty() }
        // toList copies the loaded tree before the list is emptied, so the copy can be put back
        // later.
        val tree = get<IListManager>().getList().toList()
        get<IListManager>().setList(emptyList())
        main.findViewById<BottomNavigationView>(R.id.bottomBarNavigation).selectedItemId = R.id.btnManual
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.llError).visibility)

        get<IListManager>().setList(tree)
        // The retry reads the shared list again and the checks below run with no wait, so the tab
        // must rebuild its rows within the click.
        main.findViewById<View>(R.id.btnTryAgain).performClick()
        assertEquals(View.GONE, main.findViewById<View>(R.id.llError).visibility)
        assertEquals(5, rowTitles(main.findViewById(R.id.rvManuals)).size)
    }

    @Test
    fun manualOptionsOpenSummaryPageAndReader() {
        val list = openManualsTab()
        chooseOption(list, "Quick start guide", R.id.btnSummary)
        val summary = started()!!
        assertEquals(SummaryActivity::class.java.name, summary.component!!.className)
        assertEquals("m6", summary.getStringExtra("manualId"))

        chooseOption(list, "Quick start guide", R.id.btnRead)
        // Read also starts at position 0.
        assertEquals(0, started()!!.getIntExtra("position", -1))

        chooseOption(list, "Quick start guide", R.id.btnGoToPage)
        // Entering 2 must show message_error_page formatted with 1 and start nothing. Page 1 is
        // the one accepted below.
        goToPage("2")
        assertEquals(main.getString(R.string.message_error_page, 1), lastToast())
        assertNull(started())

        chooseOption(list, "Quick start guide", R.id.btnGoToPage)
        // Pages count from 1 and positions from 0, so page 1 opens position 0.
        goToPage("1")
        val detail = started()!!
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals(0, detail.getIntExtra("position", -1))
    }
}
