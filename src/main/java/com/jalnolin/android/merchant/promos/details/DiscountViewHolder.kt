/*
 * Shows one discounted product: its name, its original price struck through, and the price after
 * PromotionUtils applies the discount kind and value to it.
 */
package com.jalnolin.android.merchant.promos.details

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.base.models.promos.Discount
import com.jalnolin.android.merchant.promos.PromotionUtils
import com.jalnolin.android.merchant.util.ViewUtils

class DiscountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val titleView: TextView = view.findViewById(R.id.productTitleTv)
    private val priceView: TextView = view.findViewById<TextView>(R.id.productPriceTv)
    private val discountedPriceView: TextView = view.findViewById<TextView>(R.id.discountedPriceTv)

    fun bind(item: Discount, currencyCode: String) {
        val itemPrice = CurrencyPrice(item.originalValue, currencyCode)
        titleView.text = item.productName
        priceView.text = itemPrice.currencyString
        ViewUtils.setStrikeThrough(priceView, true)
        val discountType = item.getDiscountKind()
        // A missing discountValue throws here, before any discounted price is shown.
        val discountTypeValue = item.discountValue ?: throw NullPointerException()

        val discountPrice: Double = PromotionUtils.applyDiscount(itemPrice, discountType, discountTypeValue)
        // A negative result clears the text, exactly zero shows the free label, and anything else
        // is formatted in the same currency, e.g. 10.0 reduced to 7.5 shows the currency string
        // for 7.5.
        discountedPriceView.text = when {
            discountPrice < 0 -> null
            discountPrice == 0.0 -> itemView.context.getString(R.string.literal_free_caps)
            else -> CurrencyPrice(discountPrice, currencyCode).currencyString
        }
    }
}
