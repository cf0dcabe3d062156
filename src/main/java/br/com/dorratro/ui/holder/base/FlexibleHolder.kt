/*
 * Contract for list items: layout id, binding into a row view, and recycling.
 */
package br.com.dorratro.ui.holder.base

import android.view.View

interface FlexibleHolder {

    /**
     * FlexibleAdapter uses this value both as view type and as the layout to inflate.
     */
    fun getLayout(): Int

    fun displayView(rootView: View?)
    fun recycle()

}
