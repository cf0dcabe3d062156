/*
 * Keeps one in-memory list of ItemObject trees, which setList replaces wholesale, and answers
 * queries by walking each tree depth-first through childs. search collects titled items at any
 * depth, getCategories collects folders, and getCategory returns the first item with a matching
 * id.
 */
package br.com.dorratro.manager

import br.com.dorratro.application.AppConstants
import br.com.dorratro.model.ItemObject

import java.util.Locale

class ListManager : IListManager {

    /**
     * getList hands out this same object, so a caller holding it sees later setList changes.
     */
    private val list: MutableList<ItemObject> = mutableListOf()

    override fun setList(result: List<ItemObject>) {
        // Clearing first makes this a replace rather than an append; an empty result empties the
        // manager.
        list.clear()
        list.addAll(result)
    }

    override fun search(text: String): List<ItemObject> {
        val searchResult: MutableList<ItemObject> = mutableListOf()
        searchInList(text, searchResult, list)
        return searchResult
    }

    override fun getList(): List<ItemObject> {
        return list
    }

    override fun getCategories(): List<ItemObject> {
        val categories: MutableList<ItemObject> = mutableListOf()

        // Only folders are descended into, so a folder nested under a non-folder item is never
        // listed.
        list.forEach {
            // a folder marks a category
            if (it.type == AppConstants.FOLDER) {
                categories.add(it)
                if (!it.childs.isNullOrEmpty()) {
                    getCategoriesChild(it, categories)
                }
            }
        }

        return categories
    }

    override fun getCategory(id: String): ItemObject? {
        // Any item type can match, and parents are checked before their children, so the first
        // depth-first match wins.
        list.forEach {
            if (it.id != null && it.id == id) {
                return it
            }

            if (!it.childs.isNullOrEmpty()) {
                it.childs?.let { list ->
                    val response = getCategoryOnChilds(list, id)
                    if (response != null) {
                        return response
                    }
                }
            }
        }

        return null
    }

    private fun getCategoryOnChilds(childs: List<ItemObject?>, id: String): ItemObject? {
        childs.forEach {
            // Null entries and items without an id are skipped.
            if (it?.id != null && it.id == id) {
                return it
            }

            if (!it?.childs.isNullOrEmpty()) {
                it?.childs?.let { subChilds ->
                    val response = getCategoryOnChilds(subChilds, id)
                    if (response != null) {
                        return response
                    }
                }
            }
        }

        return null
    }

    private fun getCategoriesChild(folder: ItemObject, result: MutableList<ItemObject>) {
        // The !! relies on both callers checking that childs is non-empty first.
        folder.childs!!.forEach {
            // a folder marks a category
            if (it.type == AppConstants.FOLDER) {
                result.add(it)
                if (!it.childs.isNullOrEmpty()) {
                    getCategoriesChild(it, result)
                }
            }
        }
    }

    private fun searchInList(text: String, result: MutableList<ItemObject>, list: List<ItemObject?>) {

        list.forEach {
            // Both sides are lowercased with the default locale, so "man" matches "User Manual";
            // empty text matches every titled item.
            if (it?.title != null && it.title!!.lowercase(Locale.getDefault())
                    .contains(text.lowercase(Locale.getDefault()))
            ) {
                result.add(it)
            }

            // Children are searched whether or not the parent matched, so a parent and its child
            // can both appear, parent first.
            if (!it?.childs.isNullOrEmpty()) {
                it?.childs?.let { childs -> searchInList(text, result, childs) }
            }
        }
    }
}
