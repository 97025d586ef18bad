/*
 * Gson request body for onboarding that maps Kotlin property names to the server's snake_case
 * keys.
 */
package com.jalnolin.android.merchant.service.model.onboard

import com.google.gson.annotations.SerializedName

data class OnBoardIntentRequest(
  @SerializedName(value = "push_reg_token")
  val fcmToken: String,
  @SerializedName(value = "tablet_serial")
  val tabletSerial: String,
  @SerializedName(value = "country")
  val countryCode: String
)
