/*
 * Gson-mapped place conditions: an integer app version plus flags for an auto-confirm error and
 * for disabled volume.
 */
package com.jalnolin.android.merchant.service.model

import com.google.gson.annotations.SerializedName

data class PlaceBlockConditions(
    @SerializedName("app_version")
    val appVersion: Int,
    @SerializedName("has_auto_confirm_error")
    val hasAutoConfirmError: Boolean,
    @SerializedName("has_volume_disabled")
    val hasVolumeDisabled: Boolean
)
