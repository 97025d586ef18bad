/*
 * Binds one row of the promotion review list. It shows the product name and its original price
 * with a strike-through. Beside them it shows the price after the promotion's discount, which
 * PromotionUtils.applyDiscount computes from the product price, discount type and value.
 */
package com.jalnolin.android.merchant.promos.review

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.base.models.promos.DiscountType
import com.jalnolin.android.merchant.datastore.ProductEntity
import com.jalnolin.android.merchant.promos.PromotionUtils
import com.jalnolin.android.merchant.util.extensions.showStrikeThrough
import java.math.BigDecimal

class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val productTitleView     = itemView.findViewById<TextView>(R.id.productTitleTv)
    private val productPriceView     = itemView.findViewById<TextView>(R.id.productPriceTv)
    private val discountedPriceView  = itemView.findViewById<TextView>(R.id.discountedPriceTv)

    private var product: ProductEntity? = null

    fun bind(item: ProductEntity, type: DiscountType, value: BigDecimal) {
        product = item
        productTitleView.text = item.name

        productPriceView.text = item.markupPrice.currencyString
        productPriceView.showStrikeThrough(true)

        val discountedPrice = PromotionUtils.applyDiscount(item.markupPrice, type, value)
        // A negative result leaves the field empty and an exact zero shows the "free" label. Any
        // positive price is formatted in the product's own price unit.
        discountedPriceView.text = if (discountedPrice < 0) {
            null
        } else if (discountedPrice == 0.0) {
            itemView.context.getString(R.string.literal_free_caps)
        } else {
            CurrencyPrice(discountedPrice, item.priceUnit).currencyString
        }
    }
}
