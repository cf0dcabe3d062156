/*
 * Contract for fetching the list remotely and reading or searching it locally.
 */
package br.com.dorratro.interactor

import br.com.dorratro.model.ItemObject

interface IListInteractor {
    suspend fun getList()

    fun getLocalList(): List<ItemObject>

    fun search(text: String): List<ItemObject>
}
