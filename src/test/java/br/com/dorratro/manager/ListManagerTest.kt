/*
 * Tests ListManager on a small tree built in place. It covers search by title at any depth
 * ignoring case, the flat list of categories, and lookup by id. Type 0 nodes are categories or
 * folders and type 1 nodes are manuals. m1 sits under manual m, so getCategories leaves it out,
 * yet search and getCategory still find it.
 */
package br.com.dorratro.manager

import br.com.dorratro.model.ItemObject

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The shared tree's search and category lookups. */
class ListManagerTest {

    private fun node(id: String, type: Int, vararg childs: ItemObject) =
        ItemObject(id, "Title $id", null, type, null, 0, childs.toList())

    private val manager = ListManager().apply {
        setList(listOf(
            node("a", 0, node("a1", 1), node("a2", 0, node("a21", 0))),
            node("m", 1, node("m1", 0)),
            node("b", 0)
        ))
    }

    private fun ids(items: List<ItemObject>) = items.map { it.id }

    @Test
    fun searchMatchesTitlesAtAnyDepthIgnoringCase() {
        // "TITLE A2" matches "Title a2" and its child "Title a21", returned in tree order.
        assertEquals(listOf("a2", "a21"), ids(manager.search("TITLE A2")))
        assertEquals(listOf("m1"), ids(manager.search("m1")))
        assertEquals(emptyList<String>(), ids(manager.search("none")))
    }

    @Test
    fun categoriesComeParentFirstAndNotFromUnderManuals() {
        // Each parent comes before its children, and a2's child a21 comes before the next
        // top-level node b.
        assertEquals(listOf("a", "a2", "a21", "b"), ids(manager.getCategories()))
    }

    @Test
    fun categoryIsFoundByIdAtAnyDepth() {
        assertEquals("a21", manager.getCategory("a21")?.id)
        assertEquals("m1", manager.getCategory("m1")?.id)
        assertNull(manager.getCategory("zz"))
    }
}
