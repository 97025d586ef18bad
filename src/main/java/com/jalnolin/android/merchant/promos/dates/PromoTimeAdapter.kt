/*
 * Lists promotion time strings in a RecyclerView for picking. Every view holder gets the same
 * selectedStart and selectedEnd positions and the shared listener. Binding passes each holder its
 * time text and list position, and the listener reports a pick by position.
 */
package com.jalnolin.android.merchant.promos.dates

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate

class PromoTimeAdapter(
        private val promoTimeList: List<String>,
        private val selectedStart: Int,
        private val selectedEnd: Int,
        private val promoTimeSelectListener: PromoTimeSelectListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface PromoTimeSelectListener {
        fun onPromoTimeSelected(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromoTimeViewHolder {
        return PromoTimeViewHolder(parent.inflate(R.layout.view_item_promo_time_list), selectedStart, selectedEnd, promoTimeSelectListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? PromoTimeViewHolder)?.run {
            bind(promoTimeList[position], position)
        }
    }

    /**
     * The count follows the list given at construction.
     */
    override fun getItemCount(): Int = promoTimeList.size
}
