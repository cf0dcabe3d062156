/*
 * Shows a message row for an empty list. Since msg is a var read on each displayView call, a new
 * value appears on the next bind.
 */
package br.com.dorratro.ui.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import br.com.dorratro.R
import br.com.dorratro.ui.holder.base.BaseHolder

/**
 * Empty list item.
 */
class EmptyListItem(var msg: String, context: Context) : BaseHolder(context) {

    override fun displayView(rootView: View?) {
        rootView?.findViewById<TextView>(R.id.tvMessage)?.let {
            it.text = msg
        }
    }

    override fun getLayout() = R.layout.recycler_empty_list

    override fun recycle() {

    }
}
