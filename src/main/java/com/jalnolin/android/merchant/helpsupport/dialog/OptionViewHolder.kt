/*
 * Holds one help option row: a tappable container with a ripple-tinted, masked background, a title
 * and a divider. The click handler and background are set once when the holder is created.
 * bindTitle then sets the title and shows the divider on every row except the last.
 */
package com.jalnolin.android.merchant.helpsupport.dialog

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.BaseViewHolder
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.extensions.showOrHide

class OptionViewHolder(itemView: View, onItemClickListener : (Int) -> Unit) : BaseViewHolder(itemView) {

    init {
        containerView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // adapterPosition is read at tap time, so the position passed on reflects the
                // row's current place in the adapter.
                onItemClickListener.invoke(adapterPosition)
            }

        })

        val context = itemView.context

        containerView.background = DrawableBuilder.create(context)
                .apply {
                    setTintColor(ContextCompat.getColor(context, R.color.background_ripple))
                    setDefaultColor(ContextCompat.getColor(context, android.R.color.transparent))
                    setMask()
                }.build()
    }

    fun bindTitle(title : String, itemTotal : Int) {
        containerView.findViewById<TextView>(ViewIds.optionTitle).apply {
            text = title
        }

        // The divider is hidden below the last item
        val divider = containerView.findViewById<View>(ViewIds.optionDivider)
        // With itemTotal 3, positions 0 and 1 show the divider and position 2 hides it.
        divider.showOrHide(adapterPosition < itemTotal - 1)
    }

}
