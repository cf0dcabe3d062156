/*
 * Runs the login screen: it sets the layout, then hands control to an injected presenter, which
 * calls back through the LoginContract.View methods to show loading, errors and dialogs, or to
 * move on to the main screen. Each input is styled by its state: grey when normal, blue when
 * focused and red on error. Password recovery uses two chained dialogs: one asks for an email, the
 * next for a code and a new password. Each dialog is rebuilt from scratch when its input fails.
 */
package br.com.dorratro.features.login

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.doOnTextChanged
import br.com.dorratro.R
import br.com.dorratro.application.AppConstants
import br.com.dorratro.features.base.BaseActivity
import br.com.dorratro.features.main.MainActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class LoginActivity : BaseActivity(), LoginContract.View {

    /**
     * Koin resolves the presenter lazily with this activity as its parameter, so it is first built
     * when onCreate calls start(), after the layout is set.
     */
    private val presenter by inject<LoginContract.Presenter> { parametersOf(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        presenter.start()
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }

    override fun setupFieldListener() {
        etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Shows the clear button only while the email field has text; emptying it, including
            // through btnClear, hides the button again.
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                if (text.isNullOrEmpty()) {
                    btnClear.visibility = View.GONE
                } else {
                    btnClear.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Focus alone picks the style: gaining focus paints the box blue and losing it paints it
        // grey, which also wipes any red error styling left on that field.
        etEmail.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                setActiveField(rlEmail)
                setTextColorActive(tvEmail)
            } else {
                setNormalField(rlEmail)
                setTextColorNormal(tvEmail)
            }
        }

        etPass.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                setActiveField(rlPass)
                setTextColorActive(tvPass)
            } else {
                setNormalField(rlPass)
                setTextColorNormal(tvPass)
            }

        }

        btnLogin.setOnClickListener {
            val email = etEmail.text.toString()
            val pass = etPass.text.toString()

            // Only the email format is checked here. An address that fails the pattern marks the
            // field red and skips the presenter call, while the password is passed on as typed.
            if (!email.matches(Regex(AppConstants.EMAIL_ADDRESS_PATTERN))) {
                setError(LoginContract.Fields.EMAIL_INVALID)
                return@setOnClickListener
            }

            presenter.login(email, pass)
        }

        btnRecoveryPass.setOnClickListener { showDialogForgotPass() }
        btnClear.setOnClickListener {
            // Setting empty text fires the watcher above, which hides this button; clearing focus
            // then returns the field to its grey style.
            etEmail.setText("")
            etEmail.clearFocus()
        }
    }

    override fun showBlockingLoading(show: Boolean) {
        llBlockingLoading.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setError(field: LoginContract.Fields) {
        when (field) {
            LoginContract.Fields.EMAIL_EMPTY -> {

            }
            // The red label, box and message stay until the field's focus changes or hideAllError
            // resets them.
            LoginContract.Fields.EMAIL_INVALID -> {
                setTextColorError(tvEmail)
                setErrorField(rlEmail)
                tvErrorEmail.text = getString(R.string.error_invalid_email)
                tvErrorEmail.visibility = View.VISIBLE
            }

            LoginContract.Fields.PASS -> {
                setTextColorError(tvPass)
                setErrorField(rlPass)
                tvErrorPass.text = getString(R.string.error_required_field)
                tvErrorPass.visibility = View.VISIBLE
            }
        }
    }

    override fun hideAllError() {
        setNormalField(rlEmail)
        setNormalField(rlPass)

        setTextColorNormal(tvEmail)
        setTextColorNormal(tvPass)

        tvErrorEmail.visibility = View.GONE
        tvErrorPass.visibility = View.GONE
    }

    override fun showDialogForgotPass() {
        val dialogBuilder = AlertDialog.Builder(this, R.style.DorratroAlertDialogStyle)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_forgot_pass, null)
        val input: EditText = dialogView.findViewById(R.id.etEmailForgotPass)
        dialogBuilder.setView(dialogView)

        // OK sends the typed email to recoverPass without a format check; only the neutral button
        // validates the format first.
        dialogBuilder.setTitle(getString(R.string.title_recovery_pass))
            .setMessage(getString(R.string.message_recovery_pass))
            .setPositiveButton(R.string.ok) { dialog, _ ->
                presenter.recoverPass(input.text.toString())
                dialog.dismiss()
            }
            .setNegativeButton(R.string.action_cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .setNeutralButton(getString(R.string.action_have_code)) { dialog, _ ->
                if (input.text.toString().matches(Regex(AppConstants.EMAIL_ADDRESS_PATTERN))) {
                    dialog.dismiss()
                    showRecoveryPasswordCodeDialog(input.text.toString())
                } else {
                    showDialogForgotPass()
                    Toast.makeText(this, getString(R.string.message_type_valid_mail), Toast.LENGTH_SHORT)
                        .show()
                }
            }
        dialogBuilder.show()
    }

    override fun showRecoveryPasswordCodeDialog(email: String) {
        val dialogBuilder = AlertDialog.Builder(this, R.style.DorratroAlertDialogStyle)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_update_pass, null)

        val inputCode: EditText = dialogView.findViewById(R.id.etCode)
        val inputPwd: EditText = dialogView.findViewById(R.id.etPwd)
        val inputConfirmPwd: EditText = dialogView.findViewById(R.id.etConfirmPwd)
        val tvWrongPassword: TextView = dialogView.findViewById(R.id.tvWrongPassword)

        // Only edits to the confirm field re-check the match, so changing the first password
        // afterwards leaves the warning as it was. For example, "abc" then "ab" shows it, and
        // "abc" hides it again. INVISIBLE keeps the warning's space in the layout.
        inputConfirmPwd.doOnTextChanged { text, _, _, _ ->
            val equal = inputPwd.text.toString().equals(text.toString())
            tvWrongPassword.visibility = if (equal) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
        }

        dialogBuilder.setView(dialogView)

        dialogBuilder.setTitle(getString(R.string.title_recovery_pass))
            .setMessage(getString(R.string.message_recovery_pass_code))
            .setPositiveButton(R.string.ok) { dialog, _ ->
                val pwd = inputPwd.text.toString()
                val code = inputCode.text.toString()
                val confirmPwd = inputConfirmPwd.text.toString()

                // The match is checked again on OK because the warning does not block the button.
                // A mismatch shows a toast and rebuilds the dialog empty, so the code and both
                // passwords must be typed again.
                if (pwd == confirmPwd) {
                    presenter.updatePassword(email, code, pwd)
                    dialog.dismiss()
                } else {
                    Toast.makeText(this, R.string.error_password_not_match, Toast.LENGTH_SHORT)
                        .show()
                    showRecoveryPasswordCodeDialog(email)
                }
            }
            .setNegativeButton(R.string.action_cancel) { dialog, _ ->
                dialog.dismiss()
            }

        dialogBuilder.show()
    }

    override fun showLoading(show: Boolean) {
        // The progress bar takes the login button's place while loading, so the button cannot be
        // pressed again until loading ends.
        pbLoading.visibility = if (show) View.VISIBLE else View.GONE
        btnLogin.visibility = if (show) View.GONE else View.VISIBLE
    }

    override fun navigateToHome() {
        // finish removes login from the back stack, and the transition override that follows
        // applies the slide animation to this switch.
        startActivity(Intent(this, MainActivity::class.java).putExtra("fromLogin", true))
        finish()
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    /**
     * The three label helpers and three field helpers pair up by state: red for error, grey for
     * normal, blue for focused.
     */
    private fun setTextColorError(textView: TextView) {
        textView.setTextColor(ContextCompat.getColor(this, R.color.red_remove))
    }

    private fun setTextColorNormal(textView: TextView) {
        textView.setTextColor(ContextCompat.getColor(this, R.color.grey_text))
    }

    private fun setTextColorActive(textView: TextView) {
        textView.setTextColor(ContextCompat.getColor(this, R.color.blue_border))
    }

    private fun setErrorField(field: RelativeLayout) {
        field.background = ContextCompat.getDrawable(this, R.drawable.bg_white_red_stroke)
    }

    private fun setNormalField(field: RelativeLayout) {
        field.background = ContextCompat.getDrawable(this, R.drawable.bg_white_grey_stroke)
    }

    private fun setActiveField(field: RelativeLayout) {
        field.background = ContextCompat.getDrawable(this, R.drawable.bg_white_blue_stroke)
    }

}
