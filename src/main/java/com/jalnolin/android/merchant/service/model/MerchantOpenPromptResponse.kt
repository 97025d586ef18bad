/*
 * Gson-mapped reply that says whether an open prompt is required for the given place and date.
 */
package com.jalnolin.android.merchant.service.model

import com.google.gson.annotations.SerializedName

data class MerchantOpenPromptResponse(
        @SerializedName("place_uuid")
        val placeUuid: String,
        @SerializedName("date")
        val date: String,
        @SerializedName("is_open_prompt_required")
        val openPromptRequired: Boolean
)
