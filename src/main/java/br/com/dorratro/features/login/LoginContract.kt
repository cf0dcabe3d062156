/*
 * Defines the two-way contract for the login screen: the presenter takes login and
 * password-recovery requests and answers through View methods for loading, errors, dialogs and
 * navigation.
 */
package br.com.dorratro.features.login

import br.com.dorratro.features.base.IBasePresenter
import br.com.dorratro.features.base.IBaseView

interface LoginContract {

    interface View : IBaseView {
        fun showLoading(show: Boolean)
        fun navigateToHome()
        fun setError(field: Fields)
        fun hideAllError()
        fun showDialogForgotPass()
        fun showRecoveryPasswordCodeDialog(email: String)
        fun showBlockingLoading(show: Boolean)
        fun setupFieldListener()
    }

    interface Presenter : IBasePresenter {
        fun start()
        fun login(email: String, pass: String)
        fun recoverPass(email: String)
        fun updatePassword(email: String, code: String, newPassword: String)
    }

    /**
     * Names the fields setError can flag; PASS marks the password as a required field.
     */
    enum class Fields {
        EMAIL_EMPTY, EMAIL_INVALID, PASS
    }
}
