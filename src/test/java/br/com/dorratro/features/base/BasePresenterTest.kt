/*
 * Feeds BasePresenter.handleError the kinds of failure a call can end with, then reads what the
 * user sees. An HTTP error whose body carries an errors list becomes an alert dialog. Other HTTP
 * errors, network exceptions and bare response bodies become a toast, showing either the body's
 * message or a connection string. A body whose fields have the wrong JSON type shows the parse
 * error, which ends with the field's path.
 */
package br.com.dorratro.features.base

import br.com.dorratro.AppTest
import br.com.dorratro.R
import br.com.dorratro.features.login.LoginActivity

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import okhttp3.MediaType
import okhttp3.ResponseBody

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

import retrofit2.HttpException
import retrofit2.Response

/** How a presenter shows a failed call: HTTP error bodies, 404, timeouts, unknown hosts. */
class BasePresenterTest : AppTest() {

    /**
     * The presenter shows its messages on a real, fully set up login screen, built again for each
     * test instance.
     */
    private val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private val presenter = BasePresenter(screen)

    private fun body(json: String) = ResponseBody.create(MediaType.get("application/json"), json)

    /**
     * Wraps a status code and a JSON body in the HttpException that Retrofit raises for a response
     * that is not 2xx.
     */
    private fun httpError(code: Int, json: String) = HttpException(Response.error<Any>(code, body(json)))

    @Test
    fun errorListBecomesDialogUnderTheMessage() {
        presenter.handleError(httpError(400, """{"message":"Invalid data","errors":["name required","email invalid"]}"""))
        ShadowLooper.idleMainLooper()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Invalid data", dialog.title)
        assertEquals("name required, email invalid", dialog.message)
    }

    @Test
    fun otherFailuresShowAToast() {
        presenter.handleError(httpError(500, """{"message":"Server down"}"""))
        assertEquals("Server down", lastToast())
        presenter.handleError(httpError(404, "{}"))
        assertEquals(screen.getString(R.string.error_connection), lastToast())
        presenter.handleError(SocketTimeoutException())
        assertEquals(screen.getString(R.string.error_connection_time_out), lastToast())
        presenter.handleError(UnknownHostException())
        assertEquals(screen.getString(R.string.error_connection), lastToast())
        presenter.handleError(body("""{"message":"From the body"}"""))
        assertEquals("From the body", lastToast())

        // Bodies of another shape show what was wrong with them.
        presenter.handleError(httpError(400, """{"message":["Invalid data"]}"""))
        // Here message is an array instead of a string, so parsing fails and the toast shows the
        // parse error, whose text ends with the JSON path.
        assertTrue(lastToast()!!.endsWith("at path \$.message"))
        presenter.handleError(body("""{"errors":"name required"}"""))
        assertTrue(lastToast()!!.endsWith("at path \$.errors"))
    }
}
