package com.jalnolin.android.merchant.promos.discount

import com.jalnolin.android.merchant.base.models.promos.DiscountType
import java.math.BigDecimal

/**
 * This interface is used by the SetPromoDiscountDialog to notify the user input
 * is provided. It will be notified the selected [DiscountType], the value parsed
 * as a [BigDecimal], and the string value from user input.
 */
interface DiscountSelectionListener {
    /**
     * displayValue is the formatted text from the input view, such as "15%" or a currency string,
     * not the raw digits.
     */
    fun onDiscountSelected(discountType: DiscountType, selectedValue: BigDecimal, displayValue: String)
}
