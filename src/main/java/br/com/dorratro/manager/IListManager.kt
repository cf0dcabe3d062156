/*
 * Contract for holding a list of items and querying it by title, folder or id.
 */
package br.com.dorratro.manager

import br.com.dorratro.model.ItemObject

interface IListManager {
    fun setList(result: List<ItemObject>)
    fun search(text: String): List<ItemObject>
    fun getList(): List<ItemObject>
    fun getCategories(): List<ItemObject>
    fun getCategory(id: String): ItemObject?
}
