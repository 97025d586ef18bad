/*
 * Gson mapping of the onboarding reply: an activation PIN, a phone number and a ttl.
 */
package com.jalnolin.android.merchant.service.model.onboard

import com.google.gson.annotations.SerializedName

data class OnBoardIntentResponse(
  @SerializedName(value = "activation_pin")
  val pin: String,
  @SerializedName(value = "activation_phone_number")
  val phoneNumber: String,
  @SerializedName(value = "activation_ttl")
  val ttl: Long
) {

  /**
   * Checks only that the two strings are non-empty. The ttl value plays no part in the check.
   */
  fun isDataValid(): Boolean {
    return phoneNumber.isNotEmpty() && pin.isNotEmpty()
  }
}
