package com.jalnolin.android.merchant.promos.list

import com.jalnolin.android.merchant.base.models.promos.Promotion

/**
 * General promotion selected/clicked listener.
 */
interface PromoSelectedListener
{
  /**
   * Fired when the promotion item is selected.
   * @param promo Promotion data.
   */
  fun onPromoSelected(promo: Promotion)
}
