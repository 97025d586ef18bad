package com.jalnolin.android.merchant.base.models.deviceinfo

import com.google.gson.annotations.SerializedName

/**
 * Data class for Update availability
 *
 */
data class UpdateInfo(
    @SerializedName("newest_available_version")
    val minRegularUpdateVersion: Int = Int.MIN_VALUE,
    @SerializedName("min_supported_version")
    val minSupportedVersion: Int = Int.MIN_VALUE
) {
    /**
     * Constant method to determine whether update is available or not
     *
     * @return Boolean
     */
    val isUpdateAvailable: Boolean
        // 60219 is the version code of this build
        get() = minRegularUpdateVersion > 60219

    /**
     * Constant method to determine whether force update is available or not
     *
     * @return Boolean
     */
    val isForceUpdateRequired: Boolean
        get() = minSupportedVersion > 60219
}
