package com.jalnolin.android.merchant.promos

import com.jalnolin.android.merchant.analytics.EventParams
import com.jalnolin.android.merchant.base.models.promos.Promotion
import com.jalnolin.android.merchant.base.models.promos.PromotionState
import com.jalnolin.android.merchant.curbside.util.DateUtils2
import java.math.BigDecimal

/**
 * This is a builder-based wrapper for log events specific to
 * the promo workflow.
 */
class PromoLogEvent private constructor(builder: Builder) : EventParams() {

    /**
     * Every attribute is written, including nulls for fields the builder never set, so each event
     * carries the same set of keys.
     */
    init {
        // promotion stats
        putAttribute("Active Promo Count", builder.activeCount?.toString())
        // Counts are kept as Int in the builder and only turned into text here.
        putAttribute("Upcoming Promo Count", builder.upcomingCount?.toString())
        putAttribute("Completed Promo Count", builder.completedCount?.toString())
        // the current promotion
        putAttribute("Promotion Name", builder.promotionName)
        putAttribute("Promotion UUID", builder.promotionUuid)
        putAttribute("Promotion State", builder.promotionState)
        putAttribute("Promotion Date", builder.promotionDate)
        // the current draft
        putAttribute("Total Items Selected", builder.itemCount)
        putAttribute("Discount Type", builder.discountTypeName)
        putAttribute("Discount Value", builder.discountValueText)
        putAttribute("Promo Name", builder.promoName)
        putAttribute("Promo Start Date", builder.promoStartDate)
        putAttribute("Promo End Date", builder.promoEndDate)
        // any failure state
        putAttribute("Failure Reason", builder.failureReason)
        putAttribute("Failure Code", builder.failureCode)
    }

    /**
     * Most fields can only be set through the methods below. discountTypeName and
     * discountValueText can also be assigned directly.
     */
    class Builder {
        var activeCount: Int? = null
            private set
        var upcomingCount: Int? = null
            private set
        var completedCount: Int? = null
            private set
        var promotionUuid: String? = null
            private set
        var promotionName: String? = null
            private set
        var promotionState: String? = null
            private set
        var promotionDate: String? = null
            private set
        var itemCount: String? = null
            private set
        var discountTypeName: String? = null
        /**
         * The fields are not reset between calls, so a reused builder keeps any value that a later
         * call does not overwrite.
         */
        var discountValueText: String? = null
        var promoName: String? = null
            private set
        var promoStartDate: String? = null
            private set
        var promoEndDate: String? = null
            private set
        var failureReason: String? = null
            private set
        var failureCode: String? = null
            private set

        /**
         * Set the size for the given [PromotionState]. This is to track
         * the size for lists specified by the [PromotionState].
         *
         * @param promoState: the [PromotionState] being tracked
         * @param count: the size of the list being tracked for the
         * specified [PromotionState].
         */
        fun setCountFor(promoState: PromotionState, count: Int) {
            // Only ACTIVE, UPCOMING and COMPLETED have a count. Other states leave every count as
            // it was.
            when(promoState) {
                PromotionState.ACTIVE -> activeCount = count
                PromotionState.UPCOMING -> upcomingCount = count
                PromotionState.COMPLETED -> completedCount = count
                else -> {
                    // other states are not counted
                }
            }
        }

        /**
         * Clear all data associated to any failures.
         *
         * @return the populated [Builder]
         */
        fun clearFailure(): Builder {
            failureReason = null
            failureCode = null
            return this
        }

        /**
         * Set the data associated to any failure scenarios based
         * on the [message] associated to that failure.
         *
         * @param message: the message describing what caused
         * the failure
         * @param code: the code that 'best' describes the failure
         * @return the populated [Builder].
         */
        fun withFailure(message: String, code: Int): Builder {
            failureReason = message
            // Kept as text, e.g. 404 becomes "404".
            failureCode = code.toString()
            return this
        }

        /**
         * Set the data for this logging events based on some
         * [promotion]. Because this is an optional property, this
         * will allow all members of the event to be [null]
         *
         * @param promotion: the [Promotion] who's data is used to
         * populate to this logging event.
         * @return the populated [Builder]
         */
        fun fromPromotion(promotion: Promotion?): Builder {
            // A null promotion sets all four fields to null and clears whatever was set before.
            promotionUuid = promotion?.promoId
            promotionName = promotion?.name
            promotionState = promotion?.getPromoState()?.name
            promotionDate = promotion?.getDateRange()
            return this
        }

        /**
         * Set the data for this logging events based on some
         * [PromoDraft]. Because this is an optional property, this
         * will allow all members of the event to be [null]
         *
         * @param draft: the [PromoDraft] who's data is used to
         * populate to this logging event.
         * @return the populated [Builder]
         */
        fun fromDraft(draft: PromoDraft?): Builder {
            itemCount = draft?.items?.size?.toString()
            discountTypeName = draft?.discountType?.toString()
            // A null draft falls back to the same -1 "unset" value the draft itself uses.
            val value = draft?.discountValue ?: BigDecimal(-1)
            // A negative value means no discount was chosen, so none is logged. Zero and above are
            // logged as written, e.g. 2.50 becomes "2.50".
            discountValueText = if(value < BigDecimal(0)) null else value.toString()
            promoName = draft?.name
            // Null dates are passed to the formatter as they are.
            promoStartDate = DateUtils2.formatDateLabel(draft?.startDate, true)
            promoEndDate = DateUtils2.formatDateLabel(draft?.endDate, true)
            return this
        }

        /**
         * Build the [PromoLogEvent] that is defined by the data in this
         * [Builder] instance.
         *
         * @return the [PromoLogEvent] built from this instance.
         */
        fun build(): PromoLogEvent {
            return PromoLogEvent(this)
        }
    }
}
