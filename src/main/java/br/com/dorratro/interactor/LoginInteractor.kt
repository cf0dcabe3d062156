/*
 * Wraps each LoginApi call so that failures come back as values rather than thrown exceptions.
 * Koin injects the API lazily on first use. login, sendForgotPasswordCode and updatePassword
 * return the API's own result, or on failure a result object carrying only an error message.
 * isAuthenticated returns a status code instead.
 */
package br.com.dorratro.interactor

import android.util.Log
import br.com.dorratro.model.ForgotPasswordPayload
import br.com.dorratro.model.LoginRequest
import br.com.dorratro.model.LoginResult
import br.com.dorratro.model.SendPasswordCodeResult
import br.com.dorratro.model.UpdatePasswordPayload
import br.com.dorratro.model.UpdatePasswordResult
import br.com.dorratro.rest.LoginApi
import kotlinx.coroutines.coroutineScope
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.HttpException
import java.net.HttpURLConnection

class LoginInteractor: ILoginInteractor, KoinComponent {

    private val loginApi: LoginApi by inject()

    /**
     * On HttpException the message is the HTTP status text. For other exceptions it is the
     * exception message, which may be null, and then nothing is logged.
     */
    override suspend fun login(loginRequest: LoginRequest) = coroutineScope {
        try {
            loginApi.login(loginRequest)
        } catch (error: HttpException) {
            Log.e("HTTP - ERROR", "${error.code()} - ${error.message()}")
            LoginResult (throwableMessage = error.message())
        } catch (error: Exception) {
            error.message?.let { Log.e("ERROR", it) }
            LoginResult (throwableMessage = error.message)
        }
    }

    /**
     * The response body is discarded. The function returns 200 on success, the server's status
     * code when it rejects the call (for example 401), and -1 when no HTTP response arrived.
     */
    override suspend fun isAuthenticated() = coroutineScope {
        try {
            loginApi.isAuthenticated()
            HttpURLConnection.HTTP_OK
        } catch (error: HttpException) {
            Log.e("HTTP ERROR", error.message())
            error.code()
        } catch (error: Exception) {
            Log.e("ERROR", error.message.toString())
            -1
        }
    }

    /**
     * Uses the same error mapping as login.
     */
    override suspend fun sendForgotPasswordCode(payload: ForgotPasswordPayload) = coroutineScope {
        try {
            loginApi.sendForgotPasswordCode(payload)
        } catch (error: HttpException) {
            Log.e("HTTP - ERROR", "${error.code()} - ${error.message()}")
            SendPasswordCodeResult (throwableMessage = error.message())
        } catch (error: Exception) {
            error.message?.let { Log.e("ERROR", it) }
            SendPasswordCodeResult (throwableMessage = error.message)
        }
    }

    /**
     * Uses the same error mapping as login, wrapping the message in an UpdatePasswordResult.
     */
    override suspend fun updatePassword(payload: UpdatePasswordPayload) = coroutineScope {
        try {
            loginApi.updatePassword(payload)
        } catch (error: HttpException) {
            Log.e("HTTP - ERROR", "${error.code()} - ${error.message()}")
            UpdatePasswordResult (throwableMessage = error.message())
        } catch (error: Exception) {
            error.message?.let { Log.e("ERROR", it) }
            UpdatePasswordResult (throwableMessage = error.message)
        }
    }
}
