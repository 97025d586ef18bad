/*
 * Feeds a fixed list of products to a RecyclerView for promotion review. Every row is bound with
 * the same discount type and value, so each shows its own price after that one discount.
 */
package com.jalnolin.android.merchant.promos.review

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.base.models.promos.DiscountType
import com.jalnolin.android.merchant.datastore.ProductEntity
import java.math.BigDecimal

class ProductsReviewAdapter(private val products: List<ProductEntity>, private val discountType: DiscountType,
                            private val discountValue: BigDecimal) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder always creates a ProductViewHolder, so this check only guards the
        // base holder type in the signature.
        if (holder is ProductViewHolder) {
            val product = products[position]
            holder.bind(product, discountType, discountValue)
        }
    }

    /**
     * viewType is ignored because every row uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val contactView = parent.inflate(R.layout.view_promotion_review_item)
        return ProductViewHolder(contactView)
    }

    override fun getItemCount(): Int = products.size
}
