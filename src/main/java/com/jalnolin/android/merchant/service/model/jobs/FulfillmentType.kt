/*
 * Maps fulfillment kinds to server keys, and UNKNOWN uses an empty key.
 */
package com.jalnolin.android.merchant.service.model.jobs

enum class FulfillmentType(val serverKey: String) {
  DELIVERY("delivery"),
  PICKUP("pickup"),
  UNKNOWN("")
}
