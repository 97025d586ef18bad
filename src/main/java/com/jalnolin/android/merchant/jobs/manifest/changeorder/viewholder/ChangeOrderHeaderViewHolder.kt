/*
 * Fills a header row's title and subtitle from the item's header fields; a null field sets null
 * text, clearing what a recycled holder showed.
 */
package com.jalnolin.android.merchant.jobs.manifest.changeorder.viewholder

import android.view.View
import android.widget.TextView
import com.jalnolin.android.merchant.ViewIds

class ChangeOrderHeaderViewHolder(itemView: View) : ChangeOrderViewHolder(itemView) {

    override fun bind(adapterItem: ChangeOrderAdapterItemData) {
        itemView.findViewById<TextView>(ViewIds.changeOrderTitle).text = adapterItem.headerTitle
        itemView.findViewById<TextView>(ViewIds.changeOrderSubtitle).text = adapterItem.headerSubtitle
    }

}
