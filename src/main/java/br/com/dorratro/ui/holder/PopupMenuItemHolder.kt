/*
 * Shows one option row of a popup list: its title text and an icon chosen by matching that text
 * against string resources.
 */
package br.com.dorratro.ui.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import br.com.dorratro.R
import br.com.dorratro.ui.holder.base.BaseHolder

/**
 * Item of the popup menu
 */
class PopupMenuItemHolder(val title: String, context: Context): BaseHolder(context) {

    override fun displayView(rootView: View?) {
        val ivIcon = rootView?.findViewById<ImageView>(R.id.ivIcon)
        rootView?.findViewById<TextView>(R.id.tvTitle)?.let {
            it.text = title
        }

        when {
            // The icon follows the title's text, compared with strings in the current locale. A
            // title matching none keeps whatever drawable the ImageView already had. If two
            // resources share the same text, the first branch wins.
            title == context!!.getString(R.string.label_summary)        -> ivIcon?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_summary))
            title == context!!.getString(R.string.label_back_to_start)  -> ivIcon?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_back))
            title == context!!.getString(R.string.label_read_manual)    -> ivIcon?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_read_manual))
            title == context!!.getString(R.string.label_expand)         -> ivIcon?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_expand))
            title == context!!.getString(R.string.label_go_to_page)     -> ivIcon?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_go_to_page))
        }
    }

    override fun getLayout() = R.layout.recycler_popup_layout_item

    override fun recycle() {
        TODO("Not yet implemented")
    }

}
