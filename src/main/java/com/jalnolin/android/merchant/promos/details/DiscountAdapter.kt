/*
 * Holds a list of discounts and binds each one into a DiscountViewHolder row, using the currency
 * code given at construction for every price; replaceDiscounts swaps the whole list and redraws
 * it.
 */
package com.jalnolin.android.merchant.promos.details

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.base.models.promos.Discount
import com.jalnolin.android.merchant.base.models.promos.Promotion

class DiscountAdapter(private val currencyCode: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val discounts = mutableListOf<Discount>()

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Other holder types would be left unbound, but onCreateViewHolder only creates
        // DiscountViewHolder, so this check always passes here.
        if (viewHolder is DiscountViewHolder) {
            val discount = discounts[position]
            viewHolder.bind(discount, currencyCode)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): DiscountViewHolder {
        val itemView = viewGroup.inflate(R.layout.view_promotion_review_item)
        return DiscountViewHolder(itemView)
    }

    fun replaceDiscounts(promotion: Promotion, newList: List<Discount>) {
        discounts.clear()
        if (!newList.isEmpty()) discounts.addAll(newList)

        // The whole set is notified because the list is replaced wholesale, with no per-item
        // diffing.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = discounts.size
}
