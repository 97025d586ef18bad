/*
 * Binds a category or modifier group row, showing a group's required-choice count when it has a
 * minimum, and indents the row by its nesting level.
 */
package com.jalnolin.android.merchant.jobs.manifest.changeorder.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.showOrHide

class ChangeOrderCategoryViewHolder(itemView: View) : ChangeOrderViewHolder(itemView) {

    /**
     * Both branches set padding and the divider's visibility is set on every call, so a recycled
     * holder never keeps an earlier row's indent; at level 0 the divider is hidden and the title
     * has no start padding.
     */
    private fun applyIndent(indent: Int) {
        val divider = itemView.findViewById<View>(ViewIds.changeOrderCategoryVerticalDivider)
        val params = divider.layoutParams as ViewGroup.MarginLayoutParams
        params.marginStart = paddingForCount(indent)
        divider.showOrHide(indent != 0)

        val title = itemView.findViewById<TextView>(ViewIds.changeOrderCategoryTitle) ?: return
        if (indent == 0) {
            title.setPaddingRelative(0, title.paddingTop, 0, 0)
        } else {
            title.setPaddingRelative(contentPadding, title.paddingTop, 0, 0)
        }
    }


    override fun bind(adapterItem: ChangeOrderAdapterItemData) {
        adapterItem.category?.let {
            itemView.findViewById<TextView>(ViewIds.changeOrderCategoryTitle).text = it.name
            // The count view is hidden for categories because the same holder may earlier have
            // shown a modifier group's count.
            itemView.findViewById<TextView>(ViewIds.changeOrderCategoryNumRequiredItems)
                .showOrHide(false)
        }
        adapterItem.modifierGroup?.modifierGroupEntity?.let {
            itemView.findViewById<TextView>(ViewIds.changeOrderCategoryTitle).text = it.name
            itemView.findViewById<TextView>(ViewIds.changeOrderCategoryNumRequiredItems)
                .showOrHide(it.minAllowed > 0)
            // Example: a group with minAllowed 2 gets its count text from num_modifiers_required
            // with 2; with 0 the view is hidden and its old text is left as it was.
            if (it.minAllowed > 0) {
                itemView.findViewById<TextView>(ViewIds.changeOrderCategoryNumRequiredItems).text =
                    itemView.context.getString(R.string.num_modifiers_required, it.minAllowed)
            }
        }
        applyIndent(adapterItem.nestingLevel)
    }

}
