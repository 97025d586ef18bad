/*
 * Handoff types; Gson reads and writes each by its JSON string.
 */
package com.jalnolin.android.merchant.service.model.place

import com.google.gson.annotations.SerializedName

enum class HandoffType {
    @SerializedName("in_store")
    IN_STORE,

    @SerializedName("curbside")
    CURBSIDE
}
