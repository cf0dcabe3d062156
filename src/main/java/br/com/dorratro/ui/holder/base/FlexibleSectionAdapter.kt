/*
 * Declares a RecyclerView adapter over FlexibleHolder items that uses the same FlexibleViewHolder
 * row type as FlexibleAdapter.
 */
package br.com.dorratro.ui.holder.base

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class FlexibleSectionAdapter<T: FlexibleHolder> : RecyclerView.Adapter<FlexibleViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlexibleViewHolder {
        TODO("Not yet implemented")
    }

    override fun getItemCount(): Int {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolder(holder: FlexibleViewHolder, position: Int) {
        TODO("Not yet implemented")
    }
}
