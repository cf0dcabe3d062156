/*
 * Handles the login screen and its password recovery. Each action calls the injected login
 * interactor on the IO dispatcher, inside the base presenter's scope, and then turns the result
 * into view calls: loading indicators, toasts, dialogs or navigation. A successful login stores
 * the returned token in shared preferences before going home. Recovery takes two steps:
 * recoverPass requests a code and, on status 200, opens the code dialog for that email, and
 * updatePassword then submits the code and the new password. start only asks the view to set up
 * its field listeners.
 */
package br.com.dorratro.features.login

import android.content.SharedPreferences
import android.widget.Toast

import br.com.dorratro.R
import br.com.dorratro.features.base.BasePresenter
import br.com.dorratro.interactor.ILoginInteractor
import br.com.dorratro.model.ForgotPasswordPayload
import br.com.dorratro.model.LoginRequest
import br.com.dorratro.model.UpdatePasswordPayload

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.KoinComponent
import org.koin.core.inject

class LoginPresenter(val view: LoginContract.View) :
    BasePresenter(view), LoginContract.Presenter, KoinComponent {

    /**
     * Koin resolves both dependencies lazily on first use, so they must be registered before login
     * or recovery runs.
     */
    private val sharedPreferences: SharedPreferences by inject()
    private val loginInteractor: ILoginInteractor by inject()

    override fun start() {
        view.setupFieldListener()
    }

    override fun login(email: String, pass: String) {
        // Runs on the main dispatcher so that every view call stays on the UI thread; only the
        // interactor call moves to IO.
        scope.launch(Dispatchers.Main) {
            view.showLoading(true)
            view.hideAllError()

            // Only an empty password is rejected locally; the email goes to the server unchecked.
            // Loading is switched off here because the early return skips the branches below.
            if (pass.isEmpty()) {
                view.setError(LoginContract.Fields.PASS)
                view.showLoading(false)
                return@launch
            }

            val response = withContext(Dispatchers.IO) {
                return@withContext loginInteractor.login(LoginRequest(email, pass))
            }

            // On success the loading indicator is left on, since the screen navigates away.
            // Example: data null, status 401 and title set shows that title as a toast; if either
            // status or title is null, the generic connect-server message appears instead.
            if (response.data != null) {
                // The token is kept under the key "token", and apply() writes it asynchronously.
                sharedPreferences.edit().putString("token", response.data.token).apply()
                view.navigateToHome()
            } else if (response.status != null && response.title != null) {
                view.showLoading(false)
                Toast.makeText(view.getContext()!!, response.title, Toast.LENGTH_SHORT).show()
            } else {
                view.showLoading(false)
                Toast.makeText(
                    view.getContext()!!,
                    view.getString(R.string.message_error_connect_server),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
    }

    override fun updatePassword(email: String, code: String, newPassword: String) {
        // This check runs before any network call. For example, "abc123" has no uppercase or
        // special character, so it fails: a toast appears and the code dialog reopens for the same
        // email.
        if (!checkPassword(newPassword)) {
            view.showLongToastMessage(R.string.label_invalid_pass)
            view.showRecoveryPasswordCodeDialog(email)
        } else {
            view.showBlockingLoading(true)
            scope.launch(Dispatchers.Main) {
                val response = withContext(Dispatchers.IO) {
                    return@withContext loginInteractor.updatePassword(
                        UpdatePasswordPayload(
                            username = email,
                            code = code,
                            newPassword = newPassword
                        )
                    )
                }
                // Blocking loading is hidden before any branch runs, so every outcome clears it.
                view.showBlockingLoading(false)

                // Only status 200 counts as success; a result with neither status nor title ends on
                // the generic recover-password error.
                if (response.status == 200) {
                    view.showToastMessage(R.string.message_password_updated)
                } else {
                    // Status 1 with a title counts as retryable: the server message is shown and
                    // the code dialog reopens.
                    if (response.status == 1 && response.title != null) {
                        view.showToastMessage(response.title)
                        view.showRecoveryPasswordCodeDialog(email)
                    } else {
                        if (response.title != null) {
                            view.showToastMessage(response.title)
                        } else {
                            view.showToastMessage(R.string.error_recover_password)
                        }
                    }
                }
            }
        }
    }

    override fun recoverPass(email: String) {
        view.showBlockingLoading(true)
        scope.launch(Dispatchers.Main) {
            val response = withContext(Dispatchers.IO) {
                return@withContext loginInteractor.sendForgotPasswordCode(
                    ForgotPasswordPayload(email)
                )
            }
            view.showBlockingLoading(false)

            // Only status 200 moves on to the code dialog; otherwise the server title, or the
            // generic recovery error, is shown and the flow stops.
            if (response.status == 200) {
                view.showRecoveryPasswordCodeDialog(email)
            } else if (response.title != null) {
                view.showToastMessage(response.title)
            } else {
                view.showToastMessage(R.string.error_recover_password)
            }
        }
    }

    // Requires at least one lowercase letter, one uppercase letter, one digit and one special character
    private fun checkPassword(pass: String) = Regex("^(?=.*[a-z]).+$").containsMatchIn(pass) &&
            Regex("^(?=.*[A-Z]).+$").containsMatchIn(pass) &&
            Regex("^(?=.*\\d).+$").containsMatchIn(pass) &&
            Regex("^(?=.*[*!@#\$%^&(){}\\[\\]\"'`~></:;.,]).+$").containsMatchIn(pass)
}
