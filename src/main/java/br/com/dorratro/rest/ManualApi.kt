/*
 * Retrofit suspend calls for manuals. The id goes in as a query parameter for the summary and as a
 * path segment for the full manual.
 */
package br.com.dorratro.rest

import br.com.dorratro.model.ResultManual
import br.com.dorratro.model.SummaryObject

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ManualApi {

    @GET("Manual/Summary")
    suspend fun getSummary(@Query(value = "id") manualId: String): SummaryObject

    @GET("Manual/Get/{id}")
    suspend fun getManual(@Path(value = "id") id: String): ResultManual
}
