/*
 * Drives ListActivity, which lists one folder's children, every category, or search results,
 * depending on its intent extras. Each opening first logs in and loads the whole tree through
 * IListInteractor. That lets folder(id) find a category through IListManager and pass it as a
 * Serializable extra. Rows are found by title, and taps and option menus are checked through the
 * intent the screen starts next.
 */
package br.com.dorratro.features.list

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import br.com.dorratro.AppTest
import br.com.dorratro.R
import br.com.dorratro.features.detail.DetailActivity
import br.com.dorratro.features.main.MainActivity
import br.com.dorratro.features.summary.SummaryActivity
import br.com.dorratro.interactor.IListInteractor
import br.com.dorratro.manager.IListManager
import br.com.dorratro.model.ItemObject

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Browsing a folder, searching, and the manual rows' options there. */
class ListTest : AppTest() {

    private lateinit var screen: ListActivity

    private val rows: RecyclerView get() = screen.findViewById(R.id.rvManuals)

    private fun open(extras: Intent.() -> Unit) {
        storeToken()
        runBlocking { get<IListInteractor>().getList() }
        // The extras lambda runs on a fresh Intent, so each test picks the mode: folder,
        // allCategories or showSearchBar.
        screen = Robolectric.buildActivity(ListActivity::class.java, Intent().apply(extras)).setup().get()
    }

    private fun folder(id: String) = get<IListManager>().getCategory(id)

    private fun started(): Intent? = shadowOf(screen).nextStartedActivity

    private fun search(text: String) {
        screen.findViewById<EditText>(R.id.etSearch).setText(text)
        // The main looper's clock moves on 600 ms so that whatever the typed text posts, delayed
        // or not, has run before the rows are read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
    }

    @Test
    fun folderShowsItsChildrenAndOpensThem() {
        open { putExtra("folder", folder("c1")) }
        assertEquals("Kitchen", screen.supportActionBar!!.title)
        assertEquals(listOf("Coffee machine", "Ovens"), rowTitles(rows))

        // A folder row opens another ListActivity with that folder, and a manual row opens the
        // detail screen with the manual's id.
        row(rows, "Ovens").performClick()
        val subFolder = started()!!
        assertEquals(ListActivity::class.java.name, subFolder.component!!.className)
        assertEquals("f1", (subFolder.getSerializableExtra("folder") as ItemObject).id)

        row(rows, "Coffee machine").performClick()
        val detail = started()!!
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals("m1", detail.getStringExtra("manualId"))

        shadowOf(screen).clickMenuItem(R.id.btnHome)
        assertEquals(MainActivity::class.java.name, started()!!.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun allCategoriesListsEveryDepthAndBackCloses() {
        open { putExtra("allCategories", true) }
        assertEquals(screen.getString(R.string.label_all_categories), screen.supportActionBar!!.title)
        // Folders of every depth are listed, with Ovens right after its parent Kitchen, while
        // manuals such as Coffee machine are left out.
        assertEquals(listOf("Kitchen", "Ovens", "Laundry", "Garden", "Workshop"), rowTitles(rows))
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun searchFindsTitlesAcrossTheTree() {
        open { putExtra("showSearchBar", true) }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rlSearch).visibility)
        search("oven")
        // Matching ignores case and reaches folders and manuals alike: "oven" finds the folder
        // Ovens and the manual Electric oven.
        assertEquals(listOf("Ovens", "Electric oven"), rowTitles(rows))
        search("zzz")
        // With no match, the list shows a single message row, which rowTitles reads from its
        // tvMessage.
        assertEquals(listOf(screen.getString(R.string.message_empty_search)), rowTitles(rows))

        // A tap below the focused field hides the keyboard, and closing the bar keeps it hidden.
        shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.etSearch))
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 2000f, 0))
        // The first clear tap empties the text; the second, on an empty field, hides the search
        // bar.
        screen.findViewById<View>(R.id.btnClear).performClick()
        assertEquals("", screen.findViewById<EditText>(R.id.etSearch).text.toString())
        screen.findViewById<View>(R.id.btnClear).performClick()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rlSearch).visibility)
        assertFalse(shadowOf(screen.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
    }

    @Test
    fun searchStaysInTheOpenFolderOrInTheCategories() {
        open { putExtra("folder", folder("c1")) }
        search("oven")
        // Inside folder c1, the same query finds only Ovens, fewer rows than the search over the
        // whole tree.
        assertEquals(listOf("Ovens"), rowTitles(rows))

        open { putExtra("allCategories", true) }
        search("r")
        // In category mode, "r" matches Laundry, Garden and Workshop, but not the manual Dryer,
        // although its title also holds an r.
        assertEquals(listOf("Laundry", "Garden", "Workshop"), rowTitles(rows))
    }

    @Test
    fun manualOptionsCheckPagesAndOpenScreens() {
        open { putExtra("folder", folder("c2")) }
        val empty = screen.getString(R.string.label_manual_is_empty)
        // Dryer has no pages, so Summary and Go to page only show the empty-manual toast.
        chooseOption(rows, "Dryer", R.id.btnSummary)
        assertEquals(empty, lastToast())
        chooseOption(rows, "Dryer", R.id.btnGoToPage)
        assertEquals(empty, lastToast())

        chooseOption(rows, "Washing machine", R.id.btnGoToPage)
        // Washing machine has two pages; empty, 0 and 3 all fall outside 1 to 2, so each shows the
        // range toast and starts nothing.
        for (page in listOf("", "0", "3")) {
            goToPage(page)
            assertEquals(screen.getString(R.string.message_error_page, 2), lastToast())
            assertNull(started())
        }
        goToPage("2")
        val detail = started()!!
        assertEquals("m3", detail.getStringExtra("manualId"))
        // Page 2 typed by the user becomes position 1, the zero-based step index.
        assertEquals(1, detail.getIntExtra("position", -1))

        chooseOption(rows, "Washing machine", R.id.btnSummary)
        assertEquals(SummaryActivity::class.java.name, started()!!.component!!.className)
        chooseOption(rows, "Washing machine", R.id.btnRead)
        // Read opens the manual at position 0.
        assertEquals(0, started()!!.getIntExtra("position", -1))
    }
}
