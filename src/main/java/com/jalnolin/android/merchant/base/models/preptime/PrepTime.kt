/*
 * Gson-mapped pair of a prep time kind and its minutes, defaulting to -1.
 */
package com.jalnolin.android.merchant.base.models.preptime

import com.google.gson.annotations.SerializedName

data class PrepTime(
    @SerializedName("type")
    val type: PrepTimeType,
    @SerializedName("durationMinutes")
    val durationMinutes: Int = -1)
