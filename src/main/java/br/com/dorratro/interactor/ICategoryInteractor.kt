/*
 * Contract for fetching quick-access categories and checking whether they need refreshing.
 */
package br.com.dorratro.interactor

import br.com.dorratro.model.ResultList

interface ICategoryInteractor {
    suspend fun getCategoriesQuickAccess(): ResultList

    fun hasToUpdateCategories(): Boolean
}
