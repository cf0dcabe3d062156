/*
 * Turns failures from network calls into messages on the attached IBaseView. Throwables are routed
 * by type. HTTP errors other than 404 have their error body parsed as ErrorObject, while a 404
 * shows the generic connection alert. Timeouts and unknown hosts show localized strings, and
 * anything else shows the exception's own message.
 */
package br.com.dorratro.features.base

import android.content.DialogInterface
import android.util.Log

import br.com.dorratro.R
import br.com.dorratro.model.ErrorObject

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLHandshakeException

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

import okhttp3.ResponseBody

import retrofit2.HttpException
import retrofit2.Response

open class BasePresenter(open var baseView: IBaseView) : IBasePresenter {

	/** The screen's requests run here; stop() cancels those still running when it is destroyed. */
	protected val scope = MainScope()

	override fun stop() = scope.cancel()

	override fun handleError(e: ResponseBody) {
		try {
			val moshi = Moshi.Builder().build()
			val jsonAdapter = moshi.adapter(ErrorObject::class.java)
			// Reading the body with string() consumes it, so the same ResponseBody cannot be
			// parsed twice.
			baseView.showAlertMessage(jsonAdapter.fromJson(e.string())?.message)

		} catch (exception: IOException) {
            // An IOException while reading or parsing goes to the Throwable overload, whose else
            // branch shows the exception message.
            handleError(exception)
		} catch (exception: JsonDataException) {
            // A body of another shape goes the same way.
            handleError(exception)
		}
	}


	override fun handleError(e: Throwable) {
		when (e) {
			is HttpException -> {
				val response = e.response()!!
				Log.e("Error", "CODE: " + response.code() + e.message + " / " + e.javaClass)
				if (response.code() != 404) {
					convertAndShowError(response)

				} else {
					baseView.showHttpAlertMessage()
				}
			}

			is SocketTimeoutException -> {
                baseView.showAlertMessage(baseView.getString(R.string.error_connection_time_out))
            }

			is UnknownHostException -> {
                baseView.showAlertMessage(baseView.getString(R.string.error_connection))
            }

			is SSLHandshakeException -> {
                baseView.showAlertMessage(e.message)
            }

			else -> {
                baseView.showAlertMessage(e.message)
            }
		}
	}

	private fun convertAndShowError(response: Response<*>) {
        try {
            val moshi = Moshi.Builder().build()
            val jsonAdapter = moshi.adapter(ErrorObject::class.java)

            val errorObject: ErrorObject? = jsonAdapter.fromJson(response.errorBody()!!.string())

            val errors = errorObject?.errors

            // With no error list, only the top-level message goes to showAlertMessage; otherwise
            // the list becomes the dialog body and the message its title.
            if (errors.isNullOrEmpty()) {
                baseView.showAlertMessage(errorObject?.message)

            } else {
                val stringBuilder = StringBuilder()
                // Joins entries with commas, e.g. ["name required", "email invalid"] becomes "name
                // required, email invalid".
                errors.forEach {
                    if (stringBuilder.isNotEmpty()) {
                        stringBuilder.append(", ")
                    }
                    stringBuilder.append(it)
                }

                baseView.showAlertMessageWithOkButton(errorObject.message, stringBuilder.toString(),
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                    })
            }
        } catch (exception: IOException) {
            baseView.showAlertMessage(exception.message)
        } catch (exception: JsonDataException) {
            baseView.showAlertMessage(exception.message)
        }
    }
}
