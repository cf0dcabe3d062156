/*
 * Contract for loading a manual and its summary by id, with a mutable last-read manual.
 */
package br.com.dorratro.interactor

import br.com.dorratro.model.LastReadManual
import br.com.dorratro.model.ResultManual
import br.com.dorratro.model.SummaryObject

interface IManualInteractor {
    suspend fun getManual(id: String): ResultManual

    suspend fun getSummary(manualId: String): SummaryObject?

    fun getLastReadManual(): LastReadManual?

    fun setLastReadManual(lastReadManual: LastReadManual)
}
