/*
 * Wraps one row view and remembers the item last bound to it, so recycle reaches that item.
 */
package br.com.dorratro.ui.holder.base

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FlexibleViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    private var item: FlexibleHolder? = null

    fun handleItem(item: FlexibleHolder){
        this.item = item

        item.displayView(itemView)
    }

    fun recycle(){
        item?.recycle()
    }
}
