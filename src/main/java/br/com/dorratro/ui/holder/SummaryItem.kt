/*
 * Binds one step of a summary list: the step text, its number and a vertical line joining it to
 * the next step.
 */
package br.com.dorratro.ui.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import br.com.dorratro.R
import br.com.dorratro.ui.holder.base.BaseHolder

class SummaryItem(var title: String, var pos: Int, var isLast: Boolean, context: Context) : BaseHolder(context) {

    /**
     * These references keep the views from the most recent displayView call.
     */
    private var ivVerticalLine: ImageView? = null
    private var tvStep: TextView? = null
    private var tvPos: TextView? = null

    override fun displayView(rootView: View?) {
        tvStep = rootView?.findViewById(R.id.tvStep)
        tvPos = rootView?.findViewById(R.id.tvPosition)
        ivVerticalLine = rootView?.findViewById(R.id.ivVerticalLine)

        tvStep?.text = title
        // The number is shown exactly as given, with no offset added; for example, pos 3 shows
        // "3".
        tvPos?.text = pos.toString()

        // The connecting line is hidden on the last item and shown again on a reused view.
        if (isLast) {
            ivVerticalLine?.visibility = View.GONE
        } else {
            ivVerticalLine?.visibility = View.VISIBLE
        }
    }

    override fun getLayout() = R.layout.recycler_summary_item

    override fun recycle() {

    }

}
