package com.jalnolin.android.merchant.promos

/**
 * This enumeration list the different states in which a new promo can be.
 *
 * These value are ordered such that they can be sequentially ordered
 * in terms of workflow. For example, "SELECT_ITEMS" comes before "REVIEW"
 * in 'ordinal' values. There is also a special state for cancelling, "CANCEL",
 * which comes before all others. Also, the "COMPLETE"
 * state is basically the end of the workflow so any state will be less than it.
 */
enum class PromoState {
    /**
     * The order is relied on: PromoDraft.resetToState compares ordinals, and previousPromoState
     * steps back by one.
     */
    CANCEL,
    SELECT_ITEMS,
    SELECT_DISCOUNT_TYPE,
    SELECT_NAME_DATE,
    REVIEW,
    COMPLETE;

    /**
     * Get the [PromoState] that comes before this one, or [CANCEL]
     * if there is none.
     */
    val previousPromoState: PromoState
        get() {
            val prevValue = this.ordinal - 1
            // CANCEL has ordinal 0, so its previous state is itself. Going back from SELECT_ITEMS
            // also gives CANCEL.
            return if(prevValue < 0) CANCEL else PromoState.values()[prevValue]
        }
}
