/*
 * Carries place settings for a partial update, where every field defaults to null so a caller
 * fills in only the settings it changes.
 */
package com.jalnolin.android.merchant.service.model.place

import com.google.gson.annotations.SerializedName

data class PlacePatch(
    @SerializedName("kiosk_auto_confirm") val kioskAutoConfirmEnabled: Boolean? = null,
    @SerializedName("pos_push_enabled") val posPushEnabled: Boolean? = null,
    @SerializedName("pickup_handoff_options") val pickupHandoffTypes: List<HandoffType>? = null,
    @SerializedName("delivery_handoff_options") val deliveryHandoffTypes: List<HandoffType>? = null,
    @SerializedName("pickup_instructions") val pickupInstructions: String? = null,
    @SerializedName("customer_pickup_instructions") val customerPickupInstructions: String? = null
)
