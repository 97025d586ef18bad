/*
 * Carries card and dialog texts read by Gson, and three of them may hold a <PICKUP_TIME>
 * placeholder. Each getter fills that placeholder from pickupTime on every call. The raw fields
 * stay private, so callers only see the filled form. pickupTime starts as "20" and keeps that
 * value unless the response sets it.
 */
package com.jalnolin.android.merchant.service.model.insights

import com.google.gson.annotations.SerializedName

class FoodFightCardInfo {
    companion object {
        private const val DEFAULT_PICKUP_TIME = "20"
        private const val PLACEHOLDER_PICKUP_TIME = "<PICKUP_TIME>"
    }

    @SerializedName("country_code")
    var countryCode: String = ""

    @SerializedName("estimated_pickup_time")
    var pickupTime: String = DEFAULT_PICKUP_TIME

    @SerializedName("card_default_title")
    var defaultTitle: String? = null

    @SerializedName("card_default_msg")
    var defaultMsg: String? = null

    @SerializedName("card_pickup_eligible_title")
    var pickupEligibleTitle: String? = null

    @SerializedName("card_pickup_eligible_msg")
    private var rawPickupEligibleMsg: String? = null

    /**
     * Example: raw "Ready in <PICKUP_TIME> min" with pickupTime "15" gives "Ready in 15 min".
     * Every occurrence is replaced, and a null raw message stays null.
     */
    fun getPickupEligibleMsg(): String? =
            rawPickupEligibleMsg?.replace(PLACEHOLDER_PICKUP_TIME, pickupTime)

    @SerializedName("card_pickup_requested_title")
    var pickupRequestedTitle: String? = null

    @SerializedName("card_pickup_requested_msg")
    private var rawPickupRequestedMsg: String? = null

    fun getPickupRequestedMsg(): String? =
            rawPickupRequestedMsg?.replace(PLACEHOLDER_PICKUP_TIME, pickupTime)

    @SerializedName("dialog_prompt_title")
    private var rawDialogPromptTitle: String? = null

    fun getDialogPromptTitle(): String? =
            rawDialogPromptTitle?.replace(PLACEHOLDER_PICKUP_TIME, pickupTime)

    @SerializedName("dialog_prompt_msg")
    var dialogPromptMsg: String? = null
}
