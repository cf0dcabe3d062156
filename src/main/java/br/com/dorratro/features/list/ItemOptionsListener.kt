/*
 * Actions a list row can trigger on the manual it represents.
 */
package br.com.dorratro.features.list

import br.com.dorratro.model.ItemObject

interface ItemOptionsListener {

    fun showSummary(item: ItemObject?)

    fun goToPage(item: ItemObject?)

    fun readManual(manualId: String)

}
