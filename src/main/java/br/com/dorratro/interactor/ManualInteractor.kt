/*
 * Serves manual data from two injected sources: a last-read record kept as JSON in
 * SharedPreferences, and remote manual and summary fetches through ManualApi. The network calls
 * run inside coroutineScope and log any Exception instead of throwing it. On failure, getManual
 * returns a ResultManual carrying the error message, while getSummary returns null.
 */
package br.com.dorratro.interactor

import android.content.SharedPreferences
import android.util.Log

import br.com.dorratro.model.LastReadManual
import br.com.dorratro.model.ResultManual
import br.com.dorratro.model.SummaryObject
import br.com.dorratro.rest.ManualApi

import com.google.gson.Gson

import kotlinx.coroutines.coroutineScope

import org.koin.core.KoinComponent
import org.koin.core.inject

import retrofit2.HttpException

class ManualInteractor : IManualInteractor, KoinComponent {

    private val manualApi: ManualApi by inject()
    private val sharedPreferences: SharedPreferences by inject()

    override fun getLastReadManual(): LastReadManual? {
        // Null when nothing has been stored yet; Gson then also yields null, so callers get null
        // instead of an exception.
        val readedManual = sharedPreferences.getString("lastReadManual", null)
        return Gson().fromJson(readedManual, LastReadManual::class.java)
    }

    override fun setLastReadManual(lastReadManual: LastReadManual) {
        // apply() writes asynchronously, and the key must match the one read above.
        sharedPreferences.edit()
            .putString("lastReadManual", Gson().toJson(lastReadManual))
            .apply()
    }

    override suspend fun getManual(id: String): ResultManual = coroutineScope {
        try {
            manualApi.getManual(id)
        } catch (exception: HttpException) {
            Log.e("HTTP ERROR", "${exception.code()} - ${exception.message()}")
            // The failure is reported only through the second field, with the other fields null.
            ResultManual(null, exception.message(), null)
        } catch (exception: Exception) {
            exception.message?.let { Log.e("ERROR", it) }
            ResultManual(null, exception.message, null)
        }
    }

    override suspend fun getSummary(manualId: String): SummaryObject? = coroutineScope {
        var result: SummaryObject? = null

        try {
            result = manualApi.getSummary(manualId)
        } catch (exception: HttpException) {
            Log.e("HTTP ERROR", "${exception.code()} - ${exception.message()}")
        } catch (exception: Exception) {
            exception.message?.let { Log.e("ERROR", it) }
        }

        // Stays null if either catch ran.
        result
    }
}
