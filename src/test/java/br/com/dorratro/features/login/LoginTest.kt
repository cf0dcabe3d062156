/*
 * Drives LoginActivity against the test API, whose server keeps the recovery code it issues for
 * each e-mail so a test can read it. Each test instance builds a fully set up screen. logIn fills
 * both fields and presses the button. The recovery helpers act on the latest alert dialog, whose
 * view moves from the e-mail form to the form for the code and the new password. Dialog buttons
 * are pressed by their DialogInterface constants, and the looper runs after each press.
 */
package br.com.dorratro.features.login

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView

import br.com.dorratro.AppTest
import br.com.dorratro.R
import br.com.dorratro.features.main.MainActivity
import br.com.dorratro.model.LoginRequest
import br.com.dorratro.rest.LoginApi
import br.com.dorratro.stubs.TestApi

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

/** Log in, ask for a recovery code, set a new password with it. */
class LoginTest : AppTest() {

    private val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()

    private val login = screen.get()

    private fun text(id: Int) = login.findViewById<TextView>(id)

    private fun logIn(email: String, pass: String) {
        text(R.id.etEmail).text = email
        text(R.id.etPass).text = pass
        login.findViewById<View>(R.id.btnLogin).performClick()
    }

    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    private fun fill(id: Int, value: String) = dialog().findViewById<EditText>(id).setText(value)

    private fun press(button: Int) {
        dialog().getButton(button).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun logIn() {
        logIn("ana@dorratro.example", "Manuals#2026")
        // Login runs off the main thread, and the screen finishes once it has started the home
        // screen.
        waitUntil { login.isFinishing }
        val home = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra("fromLogin", false))
        assertNotNull(preferences.getString("token", null))
    }

    @Test
    fun leavingDuringLoginStopsIt() {
        logIn("ana@dorratro.example", "Manuals#2026")
        // The looper runs once so that the click's work has started before the screen is
        // destroyed.
        ShadowLooper.idleMainLooper()
        screen.pause().stop().destroy()
        settle()
        assertNull(shadowOf(login).nextStartedActivity)
        // With no home screen started and no token stored, the response that came after destroy
        // was not acted on.
        assertNull(preferences.getString("token", null))
    }

    @Test
    fun malformedEmailAndEmptyPasswordShowFieldErrors() {
        // An address with no domain ending fails the format check, and the loading bar stays
        // hidden.
        logIn("ana@dorratro", "Manuals#2026")
        assertEquals(View.VISIBLE, text(R.id.tvErrorEmail).visibility)
        assertEquals(login.getString(R.string.error_invalid_email), text(R.id.tvErrorEmail).text)
        assertEquals(View.GONE, login.findViewById<View>(R.id.pbLoading).visibility)

        logIn("ana@dorratro.example", "")
        // A well-formed address with an empty password moves the error from the e-mail field to
        // the password field.
        waitUntil { text(R.id.tvErrorPass).visibility == View.VISIBLE }
        assertEquals(View.GONE, text(R.id.tvErrorEmail).visibility)
        assertEquals(login.getString(R.string.error_required_field), text(R.id.tvErrorPass).text)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun wrongCredentialsShowServerTitle() {
        logIn("ana@dorratro.example", "wrong")
        waitUntil { lastToast() != null }
        // The toast shows the server's message for the wrong password, and the login button is
        // shown again.
        assertEquals("Wrong password", lastToast())
        assertEquals(View.VISIBLE, text(R.id.btnLogin).visibility)
        assertNull(preferences.getString("token", null))
    }

    @Test
    fun clearEmptiesEmail() {
        text(R.id.etEmail).text = "ana"
        // The clear button is shown while the e-mail field has text and hidden once it is emptied.
        assertEquals(View.VISIBLE, text(R.id.btnClear).visibility)
        text(R.id.btnClear).performClick()
        assertEquals("", text(R.id.etEmail).text.toString())
        assertEquals(View.GONE, text(R.id.btnClear).visibility)
    }

    @Test
    fun recoveryCodeSetsNewPassword() {
        text(R.id.btnRecoveryPass).performClick()
        fill(R.id.etEmailForgotPass, "carla@dorratro.example")
        press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { dialog().findViewById<View>(R.id.etCode) != null }
        // The server's code for that address is read directly, so the test can type it.
        val code = TestApi.server.codes["carla@dorratro.example"]!!

        // Picks a six-digit code that surely differs from the issued one: 000000, or 111111 if
        // 000000 is the real code.
        fill(R.id.etCode, "000000".takeIf { it != code } ?: "111111")
        fill(R.id.etPwd, "Fresh#Pass9")
        fill(R.id.etConfirmPwd, "Fresh#Pass9")
        press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { lastToast() == "Invalid code" }
        // A rejected code leaves the dialog open for another try.
        assertTrue(dialog().isShowing)

        fill(R.id.etCode, code)
        fill(R.id.etPwd, "Fresh#Pass9")
        fill(R.id.etConfirmPwd, "Fresh#Pass9")
        press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { lastToast() == login.getString(R.string.message_password_updated) }
        // A fresh login with the new password shows that the server stored it.
        val result = runBlocking { get<LoginApi>().login(LoginRequest("carla@dorratro.example", "Fresh#Pass9")) }
        assertNotNull(result.data?.token)
    }

    @Test
    fun unknownEmailShowsServerTitle() {
        text(R.id.btnRecoveryPass).performClick()
        fill(R.id.etEmailForgotPass, "nobody@dorratro.example")
        press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { lastToast() != null }
        assertEquals("E-mail not registered", lastToast())
    }

    @Test
    fun haveCodeChecksTheEmail() {
        text(R.id.btnRecoveryPass).performClick()
        fill(R.id.etEmailForgotPass, "bruno@")
        // The neutral button goes straight to the code step only for a valid address; for an
        // incomplete one it shows a toast and the e-mail form stays.
        press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(login.getString(R.string.message_type_valid_mail), lastToast())
        assertNotNull(dialog().findViewById(R.id.etEmailForgotPass))

        fill(R.id.etEmailForgotPass, "bruno@dorratro.example")
        press(DialogInterface.BUTTON_NEUTRAL)
        assertNotNull(dialog().findViewById(R.id.etCode))
    }

    @Test
    fun newPasswordMustFollowTheRuleAndMatch() {
        // Opens the code step directly, without the e-mail step.
        login.showRecoveryPasswordCodeDialog("bruno@dorratro.example")
        val invalid = login.getString(R.string.label_invalid_pass)
        // All four are eight characters long, and each lacks one kind: a lower-case letter, an
        // upper-case letter, a digit, a symbol.
        for (weak in listOf("ABCDEF1!", "abcdef1!", "Abcdefg!", "Abcdefg1")) {
            fill(R.id.etPwd, weak)
            fill(R.id.etConfirmPwd, weak)
            press(DialogInterface.BUTTON_POSITIVE)
            assertEquals(weak, invalid, lastToast())
            assertNotNull(dialog().findViewById(R.id.etCode))
        }

        fill(R.id.etPwd, "Abcdef1!")
        fill(R.id.etConfirmPwd, "Abcdef1?")
        // A mismatch is shown under the field as soon as the confirmation is typed, before any
        // press.
        assertEquals(View.VISIBLE, dialog().findViewById<View>(R.id.tvWrongPassword).visibility)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(login.getString(R.string.error_password_not_match), lastToast())
        assertNotNull(dialog().findViewById(R.id.etCode))
    }
}
