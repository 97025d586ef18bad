/*
 * Holds a place's open state and its next opening and closing times from JSON, with isOpen
 * exposing the private flag declared false by default.
 */
package com.jalnolin.android.merchant.service.model.place

import com.google.gson.annotations.SerializedName

import java.util.Date

data class OpenCloseResponse(
    @SerializedName("is_open") private val _isOpen: Boolean = false,
    @SerializedName("opens_next_at_dt") val opensNextAt: Date? = null,
    @SerializedName("closes_next_at_dt") val closesNextAt: Date? = null
) {
    val isOpen: Boolean
        get() = _isOpen
}
