/*
 * Downloads the list from the injected ListApi and stores it in the shared IListManager, which
 * then serves reads and searches. getLocalList and search only see what the last successful
 * getList stored.
 */
package br.com.dorratro.interactor

import android.util.Log
import br.com.dorratro.manager.IListManager
import br.com.dorratro.model.ItemObject
import br.com.dorratro.rest.ListApi
import kotlinx.coroutines.coroutineScope
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.HttpException

class ListInteractor(): IListInteractor, KoinComponent {
    private val listApi: ListApi by inject()
    private val manager: IListManager by inject()

    /**
     * A failure or a null data field leaves the manager's existing list untouched, and errors are
     * only logged.
     */
    override suspend fun getList(): Unit = coroutineScope {
        try {
            var result = listApi.getList()
            result.data?.let { manager.setList(it) }
        } catch (e: HttpException) {
            Log.e("HTTP ERROR", "${e.code()} - ${e.message()}")
        } catch (e: Exception) {
            e.message?.let { Log.e("ERROR", it) }
        }
    }

    override fun getLocalList(): List<ItemObject> {
        return manager.getList()
    }

    override fun search(text: String): List<ItemObject> {
        return manager.search(text)
    }
}
