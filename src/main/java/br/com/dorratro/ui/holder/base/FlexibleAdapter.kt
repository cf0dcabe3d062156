/*
 * Shows a list of FlexibleHolder items in a RecyclerView where each item supplies its own layout.
 * getItemViewType returns that layout id, onCreateViewHolder inflates it, and onBindViewHolder
 * hands the item to a FlexibleViewHolder, which asks the item to draw itself into the row;
 * recycling is passed back to the bound item.
 */
package br.com.dorratro.ui.holder.base

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class FlexibleAdapter<T: FlexibleHolder> : RecyclerView.Adapter<FlexibleViewHolder>(){

    private val flexibleItems: MutableList<T> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlexibleViewHolder {
        // viewType is the layout resource id returned by getItemViewType.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return FlexibleViewHolder(view)
    }

    override fun onBindViewHolder(holder: FlexibleViewHolder, position: Int) {
        getItem(position)?.apply {
            holder.handleItem(this)
        }
    }

    override fun onViewRecycled(holder: FlexibleViewHolder) {
        holder.recycle()

        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int {
        return flexibleItems.size
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position)?.getLayout() ?: 0
    }

    private fun getItem(position: Int): T? {
        return if (position < flexibleItems.size){
            flexibleItems[position]
        } else{
            null
        }
    }

    fun setItems(dataSource: List<T>?) {
        dataSource?.let {
            // Null or empty input leaves the current items untouched, so setItems cannot be used
            // to clear the list.
            if (dataSource.isNotEmpty()){
                flexibleItems.clear()
                flexibleItems.addAll(it)

                notifyDataSetChanged()
            }
        }
    }

    fun addItems(dataSource: List<T>?) {
        dataSource?.let {
            if (dataSource.isNotEmpty()){
                flexibleItems.addAll(it)

                notifyDataSetChanged()
            }
        }
    }

}
