/*
 * Contract for authentication: logging in with a LoginRequest, sending a forgot-password code,
 * updating a password and checking authentication state, each as a suspending call returning its
 * own result type.
 */
package br.com.dorratro.interactor

import br.com.dorratro.model.ForgotPasswordPayload
import br.com.dorratro.model.LoginRequest
import br.com.dorratro.model.LoginResult
import br.com.dorratro.model.SendPasswordCodeResult
import br.com.dorratro.model.UpdatePasswordPayload
import br.com.dorratro.model.UpdatePasswordResult

interface ILoginInteractor {
    suspend fun login(loginRequest: LoginRequest): LoginResult

    suspend fun sendForgotPasswordCode(payload: ForgotPasswordPayload): SendPasswordCodeResult

    suspend fun updatePassword(payload: UpdatePasswordPayload): UpdatePasswordResult

    suspend fun isAuthenticated(): Int
}
