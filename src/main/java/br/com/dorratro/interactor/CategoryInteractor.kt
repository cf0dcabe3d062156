/*
 * Fetches quick-access categories from the injected CategoryApi and turns any failure into a
 * ResultList holding the error message instead of throwing. It also decides from a timestamp in
 * SharedPreferences whether the categories are stale.
 */
package br.com.dorratro.interactor

import android.content.SharedPreferences
import android.util.Log
import br.com.dorratro.model.ResultList
import br.com.dorratro.rest.CategoryApi
import kotlinx.coroutines.coroutineScope
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.HttpException
import java.util.Calendar
import java.util.Locale

class CategoryInteractor(): ICategoryInteractor, KoinComponent {
    private val categoryApi: CategoryApi by inject()
    private val sharedPreferences: SharedPreferences by inject()

    /**
     * HTTP errors are logged with their status code, and every other exception is caught as well,
     * so callers get a ResultList for any exception.
     */
    override suspend fun getCategoriesQuickAccess(): ResultList = coroutineScope {
        try {
            return@coroutineScope categoryApi.getCategoriesQuickAccess()
        } catch (e: HttpException) {
            Log.e("HTTP-ERROR", "${e.code()} - ${e.message()}")
            return@coroutineScope ResultList(null, e.message(), null)
        } catch (e: Exception) {
            e.message?.let { Log.e("ERROR", it) }
            return@coroutineScope ResultList(null, e.message, null)
        }

    }

    override fun hasToUpdateCategories(): Boolean {
        // A missing key defaults to 0, so any real current time exceeds it by more than 30,000 ms
        // and an update is reported.
        val lastUpdate = sharedPreferences.getLong("lastUpdateCategories", 0)


        val current = Calendar.getInstance(Locale.getDefault()).time.time

        // Categories are considered stale once the last update is older than 30 seconds
        return current - lastUpdate > 1000 * 30
    }
}
