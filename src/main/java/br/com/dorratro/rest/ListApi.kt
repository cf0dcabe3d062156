/*
 * Retrofit suspend call that fetches the home item list as a ResultList.
 */
package br.com.dorratro.rest

import br.com.dorratro.model.ResultList

import retrofit2.http.GET

interface ListApi {

    @GET("Home/GetList")
    suspend fun getList(): ResultList
}
