/*
 * Binds one category row, styling it as selected or not from the position the adapter passes in,
 * and reports clicks back by adapter position.
 */
package com.jalnolin.android.merchant.storemenu.items

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.base.BaseViewHolder

class ItemViewHolder(itemView: View, val onClickListener: (position: Int) -> Unit) : BaseViewHolder(itemView) {

    init {
        // The position can be RecyclerView.NO_POSITION while the list changes; the adapter's
        // getOrNull lookup then ignores the click.
        itemView.setOnClickListener { onClickListener(adapterPosition) }
    }

    fun bind(selectedPosition: Int, description: String?, itemCount: Int) {
        val isSelected = adapterPosition == selectedPosition
        val itemDividerView = itemView.findViewById<View>(R.id.itemDividerView)
        // The divider is hidden on the selected row and on the last row; with 5 rows and row 2
        // selected, rows 0, 1 and 3 show it.
        itemDividerView.showOrHide(!isSelected && adapterPosition != itemCount - 1)
        val backgroundRes: Int = if (isSelected) R.color.list_selected_background_green else R.drawable.borderless_button_white_background
        description?.let {
            val textColorRes: Int = if (isSelected) R.color.text_color_light else R.color.text_color_default
            val itemTv = itemView.findViewById<TextView>(R.id.itemDescriptionTv)
            itemTv.text = description
            itemTv.setTextColor(ContextCompat.getColor(itemTv.context, textColorRes))
        }
        itemView.setBackgroundResource(backgroundRes)
    }
}
