/*
 * Retrofit suspend calls that fetch categories as a ResultList.
 */
package br.com.dorratro.rest

import br.com.dorratro.model.ResultList

import retrofit2.http.GET
import retrofit2.http.Path

interface CategoryApi {

    @GET("Category/GetList")
    suspend fun getAllCategories(): ResultList

    /**
     * When called with no argument, the path becomes Category/GetList/true.
     */
    @GET("Category/GetList/{isFavorite}")
    suspend fun getCategoriesQuickAccess(@Path("isFavorite") isFavorite: Boolean = true): ResultList
}
