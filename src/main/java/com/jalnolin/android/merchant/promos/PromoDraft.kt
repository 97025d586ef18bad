package com.jalnolin.android.merchant.promos

import android.text.TextUtils
import android.util.Log
import androidx.collection.SimpleArrayMap
import com.jalnolin.android.merchant.base.models.menu.Sku
import com.jalnolin.android.merchant.base.models.promos.CreatePromotionRequest
import com.jalnolin.android.merchant.base.models.promos.Discount
import com.jalnolin.android.merchant.base.models.promos.DiscountType
import com.jalnolin.android.merchant.curbside.util.DateUtils2
import com.jalnolin.android.merchant.datastore.ProductEntity
import java.math.BigDecimal
import java.util.Date

/**
 * Holds the choices made across the promo wizard; [state] derives the next step from which fields
 * are still unset.
 */
class PromoDraft {
    companion object {
        private val TAG = PromoDraft::class.java.name
    }

    // the items selected by the user for this promotion
    val items: ArrayList<ProductEntity> = ArrayList()

    // the name of this promotion
    var name: String? = null

    // the date range for this promotion
    var startDate: Date? = null
    var endDate: Date? = null

    // the type of discount being offered for this promotion
    var discountType = DiscountType.UNKNOWN

    // the discount value being offered with the selected type
    var discountValue = BigDecimal(-1)

    // whether this promotion is marked as "reviewed" (ready to complete)
    var reviewed = false

    /**
     * Get the [PromoState] of this draft. The [PromoState] represents
     * what work has been done but also where we are in the wizard
     * so we can jump to the next required step to complete. So the
     * state will follow through each setup screen as they are complete.
     *
     * @return the [PromoState] representing the 'furthest along' state
     * of this draft.
     */
    val state: PromoState
        get() = when {
            // Checks run in wizard order, so the first step still missing wins.
            items.isEmpty() -> PromoState.SELECT_ITEMS
            // This step counts as pending while either the type or the value is unset.
            discountType == DiscountType.UNKNOWN || discountValue < BigDecimal(0) -> PromoState.SELECT_DISCOUNT_TYPE
            // Likewise, this step counts as pending while the name or either date is still
            // null.
            name == null || startDate == null || endDate == null -> PromoState.SELECT_NAME_DATE
            !reviewed -> PromoState.REVIEW
            else -> PromoState.COMPLETE
        }

    /**
     * Create a [CreatePromotionRequest] from this [PromoDraft].
     *
     * @param productSkusMap: the map of product IDs to [List]s of
     * [Sku] objects
     * @return the [CreatePromotionRequest] built from this [PromoDraft],
     * or null if the draft is incomplete.
     */
    fun buildRequest(productSkusMap: SimpleArrayMap<String, List<Sku>>): CreatePromotionRequest? {
        // An empty name counts as missing here even though [state] only checks for null.
        if(items.isEmpty() || TextUtils.isEmpty(name) || startDate == null
            || endDate == null || discountType == DiscountType.UNKNOWN || discountValue < BigDecimal(0)) {
            Log.d(TAG, "Invalid value while creating promo request")
            return null
        }

        // we can assume we have valid required values for the request.
        //  so now build a discount for each selected item i.e. Product
        val start = DateUtils2.formatIsoTimestamp(startDate!!)
        // The `!!` cannot throw because both dates were checked for null above.
        val end = DateUtils2.formatIsoTimestamp(endDate!!)
        val discounts: MutableList<Discount> = ArrayList()
        for (product in items) {
            // A product with no entry in the map, or whose first SKU has no inventories, gets a
            // null inventoryId.
            val skuList: List<Sku>? = productSkusMap[product.productUuid]
            // Only the first SKU's first inventory is used, even if the product has several.
            val inventoryId: String? = skuList?.firstOrNull()?.inventories?.firstOrNull()?.inventoryId
            discounts.add(Discount(null,
                    product.productUuid, inventoryId, discountType.toString(), discountValue))
        }

        // The formatter can return null, and in that case no request is built.
        if(start == null || end == null || discounts.isEmpty()) {
            return null
        }

        // finally, if we reach this line, build and return the [CreatePromotionRequest]
        //  object
        return CreatePromotionRequest(name!!, null, start, end, discounts)
    }

    /*
     * Reset the data in the draft that belongs to [promoState] and every later state
     */
    fun resetToState(promoState: PromoState) {
        // Every ordinal is at most COMPLETE's, so every call clears the review flag.
        if(promoState.ordinal <= PromoState.COMPLETE.ordinal) {
            Log.d(TAG, "clearing review flag")
            reviewed = false
        }
        // Each check clears its own step and, through the review flag above, all later ones. For
        // example, SELECT_DISCOUNT_TYPE clears the discount, name, dates and review flag but keeps
        // the items.
        if(promoState.ordinal <= PromoState.SELECT_NAME_DATE.ordinal) {
            Log.d(TAG, "clearing name and date")
            name = null
            startDate = null
            endDate = null
        }
        if(promoState.ordinal <= PromoState.SELECT_DISCOUNT_TYPE.ordinal) {
            Log.d(TAG, "clearing discount type")
            discountType = DiscountType.UNKNOWN
            discountValue = BigDecimal(-1)
        }
        if(promoState.ordinal <= PromoState.SELECT_ITEMS.ordinal) {
            Log.d(TAG, "clearing selected items")
            items.clear()
        }
    }
}
