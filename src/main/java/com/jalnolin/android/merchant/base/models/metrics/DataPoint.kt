/*
 * One timestamped numeric sample; both fields stay null when absent from the JSON.
 */
package com.jalnolin.android.merchant.base.models.metrics

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class DataPoint (
    @SerializedName("timestamp")
    var timestamp: Long? = null,

    @SerializedName("value")
    var value: BigDecimal? = null
)
