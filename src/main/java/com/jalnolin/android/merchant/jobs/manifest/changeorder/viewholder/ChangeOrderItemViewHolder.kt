/*
 * Binds one product row in the change-order list. It shows the chevron and hides the checkbox,
 * then styles the title, price and chevron tint by whether the product's availability is
 * AVAILABLE. Tapping the row passes the holder's adapter position to onItemClick. The adapter
 * calls bind for each row, and holders are reused for other rows.
 */
package com.jalnolin.android.merchant.jobs.manifest.changeorder.viewholder

import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.ImageViewCompat

import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds.changeOrderMenuItemCheckBox
import com.jalnolin.android.merchant.ViewIds.changeOrderMenuItemChevron
import com.jalnolin.android.merchant.ViewIds.changeOrderMenuItemDivider
import com.jalnolin.android.merchant.ViewIds.changeOrderMenuItemPrice
import com.jalnolin.android.merchant.ViewIds.changeOrderMenuItemTitle
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showOrInvisible
import com.jalnolin.android.merchant.util.extensions.showStrikeThrough
import com.jalnolin.android.merchant.datastore.ProductEntity
import com.jalnolin.android.merchant.storemenu.StockStatus

class ChangeOrderItemViewHolder(
    itemView: View,
    private val onItemClick: (Int) -> Unit
): ChangeOrderViewHolder(itemView) {

    init {
        itemView.background = iconDrawable

        // Reads adapterPosition at tap time, not a position captured at construction, so the
        // callback still matches the row after the holder is recycled or moved.
        itemView.setOnClickListener {
            onItemClick.invoke(adapterPosition)
        }
    }

    private fun bindItem(product: ProductEntity?) {
        // Show chevron and hide checkbox for item mode.
        itemView.findViewById<ImageView>(changeOrderMenuItemChevron).show()
        itemView.findViewById<AppCompatCheckBox>(changeOrderMenuItemCheckBox).hide()

        // When the product is null, only chevron and checkbox visibility change. Title, price,
        // colors and clickability keep whatever the previous bind of this recycled view set.
        product?.let {
            itemView.findViewById<TextView>(changeOrderMenuItemTitle).text = it.name
            if (it.availability == StockStatus.AVAILABLE) {
                itemView.findViewById<TextView>(changeOrderMenuItemTitle).showStrikeThrough(false)
                itemView.findViewById<TextView>(changeOrderMenuItemTitle).setTextColor(textColor)

                itemView.findViewById<TextView>(changeOrderMenuItemPrice).text = it.markupPrice.getCurrencyString()
                itemView.findViewById<TextView>(changeOrderMenuItemPrice).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

                ImageViewCompat.setImageTintList(
                    itemView.findViewById<ImageView>(changeOrderMenuItemChevron),
                    ColorStateList.valueOf(indicatorDefaultColor)
                )

                // Clickability is set in both branches because holders are reused, so a row that
                // showed an unavailable product before must be made clickable again here.
                itemView.isClickable = true
            } else {
                itemView.findViewById<TextView>(changeOrderMenuItemTitle).showStrikeThrough(true)
                itemView.findViewById<TextView>(changeOrderMenuItemTitle).setTextColor(secondaryTextColor)

                itemView.findViewById<TextView>(changeOrderMenuItemPrice).text = itemView.resources.getString(R.string.literal_unavailable)
                itemView.findViewById<TextView>(changeOrderMenuItemPrice).setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize)

                ImageViewCompat.setImageTintList(
                    itemView.findViewById<ImageView>(changeOrderMenuItemChevron),
                    ColorStateList.valueOf(indicatorDisabledColor)
                )

                // A non-clickable row does not fire the click listener set in init, so tapping an
                // unavailable product does nothing.
                itemView.isClickable = false
            }
        }
    }

    override fun bind(adapterItem: ChangeOrderAdapterItemData) {
        bindItem(adapterItem.product?.productEntity)
        // The divider is hidden only when the item's shouldHideDivider flag is true.
        itemView.findViewById<View>(changeOrderMenuItemDivider).showOrInvisible(!adapterItem.shouldHideDivider)
    }
}
