/*
 * Records which place changed and why, and decides from that reason whether a menu sync or a
 * throttle status update is needed.
 */
package com.jalnolin.android.merchant.service.model.place

import com.google.gson.annotations.SerializedName

data class PlaceUpdateStatus(
    @SerializedName("place_uuid") val placeUuid: String,
    @SerializedName("update_reason") val reason: UpdateReason?
) {

    /**
     * Returns NONE when the JSON gave no reason, so callers never handle null.
     */
    val updateReason: UpdateReason
        get() = reason ?: UpdateReason.NONE

    companion object {

        @JvmStatic
        fun shouldSyncStoreMenu(updateReason: UpdateReason?): Boolean {
            // A null reason matches neither constant, so the result is false; the same holds in
            // shouldUpdateThrottleStatus.
            return updateReason == UpdateReason.CATALOG_API_ENABLED ||
                    updateReason == UpdateReason.CATALOG_API_DISABLED
        }

        @JvmStatic
        fun shouldUpdateThrottleStatus(updateReason: UpdateReason?): Boolean {
            return updateReason == UpdateReason.PLACE_THROTTLED ||
                    updateReason == UpdateReason.PLACE_UNTHROTTLED
        }
    }
}
