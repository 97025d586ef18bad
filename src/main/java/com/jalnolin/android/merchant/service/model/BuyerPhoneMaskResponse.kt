package com.jalnolin.android.merchant.service.model

import com.google.gson.annotations.SerializedName

/**
 * Response body for obtaining a mask
 */
data class BuyerPhoneMaskResponse(
        @SerializedName("buyer_extension")
        val buyerExtension: String,
        @SerializedName("buyer_mask")
        val buyerMask: String
)
