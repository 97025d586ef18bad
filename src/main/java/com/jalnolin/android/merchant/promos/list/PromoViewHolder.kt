package com.jalnolin.android.merchant.promos.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.base.models.promos.Promotion

/**
 * Base promotions view holder.
 */
abstract class PromoViewHolder
/**
 * @param view The view passed to the ViewHolder constructor from the adapter's onCreateViewHolder.
 * @param clickable Marks whether the view should be clickable or not. Some promo types, like Active, have inner clickable views.
 */
(view: View, clickable: Boolean = false) : RecyclerView.ViewHolder(view) {
    // Assigned by bind before any click can read it. A click that arrives before the first bind
    // throws UninitializedPropertyAccessException.
    open lateinit var currentPromo: Promotion
    open lateinit var promoSelectedListener: PromoSelectedListener

    init {
        if (clickable) {
            // The lambda reads currentPromo when the click happens, so a recycled holder reports
            // the promo it was most recently bound to.
            itemView.setOnClickListener { promoSelectedListener.onPromoSelected(currentPromo) }
        }
    }

    /**
     * Bind the promo data and the listener to the ViewHolder.
     *
     * @param promo Promo data.
     * @param listener Promo selection listener.
     */
    fun bind(promo: Promotion, listener: PromoSelectedListener) {
        // Both fields are set before bindPromo, so subclass code and click handlers already see
        // the new promo.
        this.currentPromo = promo
        this.promoSelectedListener = listener
        bindPromo(promo)
    }

    /**
     * Apply the data from the promo model to the view.
     *
     * @param promo Promo data.
     */
    abstract fun bindPromo(promo: Promotion)
}
