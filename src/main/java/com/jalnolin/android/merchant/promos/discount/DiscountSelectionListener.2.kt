package com.jalnolin.android.merchant.promos.discount

import com.jalnolin.android.merchant.base.models.promos.DiscountType
import java.math.BigDecimal

/**
 * Receives a dialog's result. amountString is the text shown in the card subtitle.
 */
interface DiscountSelectionListener {
    fun onValueSubmitted(discountType: DiscountType, amount: BigDecimal, amountString: String)
}
