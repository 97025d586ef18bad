package com.jalnolin.android.merchant.promos.list

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.models.promos.Promotion
import com.jalnolin.android.merchant.util.extensions.inflate

/**
 * Reusable promotions RecyclerView.Adapter.
 */
class PromoAdapter
/**
 * Constructor and initialize the full promotions list.

 * @param promoList List of promotions.
 * @param promoSelectedListener General listener for promotion selection/click.
 * @param listType Identifies the type of list (0: Active, 1: Upcoming, 2: Completed).
 * @param currencyCode Currency code used for the active promos' stats.
 */
(promoList: ArrayList<Promotion>, promoSelectedListener: PromoSelectedListener, private val listType: Int, private val currencyCode: String) : RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    private val promos: ArrayList<Promotion>
    private val listener: PromoSelectedListener

    init {
        // This is the caller's list instance, not a copy. setPromos clears and refills this same
        // list.
        this.promos = promoList
        this.listener = promoSelectedListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        // 0: active, 1: upcoming, any other type: completed
        return when (listType) {
            0 -> ActivePromoViewHolder(parent.inflate(R.layout.view_item_promo_active), currencyCode)
            1 -> UpcomingPromoViewHolder(parent.inflate(R.layout.view_item_promo_upcoming))
            else -> CompletedPromoViewHolder(parent.inflate(R.layout.view_item_promo_completed))
        }
    }

    override fun onBindViewHolder(vh: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // Every holder created above is a PromoViewHolder, so this check only guards the cast.
        if (vh is PromoViewHolder) {
            vh.bind(promos[position], listener)
        }
    }

    override fun getItemCount(): Int {
        return promos.size
    }

    fun setPromos(newList: List<Promotion>) {
        promos.clear()
        promos.addAll(newList)
        // This redraws every row, with no per-item change animations.
        notifyDataSetChanged()
    }
}
