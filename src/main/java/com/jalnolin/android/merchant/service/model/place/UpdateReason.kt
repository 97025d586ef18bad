package com.jalnolin.android.merchant.service.model.place

import com.google.gson.annotations.SerializedName

/**
 * Meaning of update reasons:
 * - Catalog API enabled/disabled will trigger menu sync.
 */
enum class UpdateReason {
    @SerializedName("Catalog Api Enabled")
    CATALOG_API_ENABLED,

    @SerializedName("Catalog Api Disabled")
    CATALOG_API_DISABLED,

    @SerializedName("place_throttled")
    PLACE_THROTTLED,

    @SerializedName("place_unthrottled")
    PLACE_UNTHROTTLED,

    /**
     * No JSON label. PlaceUpdateStatus substitutes it when the reason is absent or unknown.
     */
    NONE
}
