/*
 * Retrofit suspend calls for login, an authentication check and the forgot-password flow. Each
 * POST sends its argument as the request body and returns a typed result.
 */
package br.com.dorratro.rest

import br.com.dorratro.model.ForgotPasswordPayload
import br.com.dorratro.model.LoginRequest
import br.com.dorratro.model.LoginResult
import br.com.dorratro.model.SendPasswordCodeResult
import br.com.dorratro.model.UpdatePasswordPayload
import br.com.dorratro.model.UpdatePasswordResult

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface LoginApi {

    @POST("Account/Authenticate")
    suspend fun login(@Body loginRequest: LoginRequest): LoginResult

    /**
     * Returns Unit, so success or a thrown error is the only outcome the caller sees.
     */
    @GET("Account/Authenticated")
    suspend fun isAuthenticated()

    @POST("Account/SendForgotPasswordCode")
    suspend fun sendForgotPasswordCode(@Body payload: ForgotPasswordPayload): SendPasswordCodeResult

    @POST("Account/UpdatePassword")
    suspend fun updatePassword(@Body payload: UpdatePasswordPayload): UpdatePasswordResult
}
