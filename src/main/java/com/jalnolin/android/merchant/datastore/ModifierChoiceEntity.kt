/*
 * Holds one modifier choice, with its prices kept as decimal strings that share one unit, and
 * builds CurrencyPrice or BigDecimal values from those strings each time they are read.
 */
package com.jalnolin.android.merchant.datastore

import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.storemenu.StockStatus
import com.jalnolin.android.merchant.util.ValidationUtil
import java.math.BigDecimal

data class ModifierChoiceEntity(
  val modifierChoiceUuid: String,
  val name: String,
  val description: String? = null,
  var basePriceValue: String,
  var markupPriceValue: String,
  val priceUnit: String,
  var availability: StockStatus,
  val priority: Int?,
  val modifierGroupUuid: String
) {

  /**
   * Recomputed on every access, so changes to the var price strings show up on the next read.
   */
  val basePrice: CurrencyPrice
    get() = CurrencyPrice(BigDecimal(basePriceValue), priceUnit)

  val markupPrice: CurrencyPrice
    get() = CurrencyPrice(BigDecimal(markupPriceValue), priceUnit)

  val totalPrice: BigDecimal
    get() {
      // BigDecimal(String) throws NumberFormatException if either stored string is not a decimal
      // number.
      val base = BigDecimal(basePriceValue)
      val markup = BigDecimal(markupPriceValue)
      return ValidationUtil.calculatePercentageChange(base, markup)
    }
}
