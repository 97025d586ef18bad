/*
 * Describes an error payload read from JSON, with @SerializedName mapping keys such as
 * button_title onto properties; built in Kotlin, it defaults to UNKNOWN and null texts.
 */
package com.jalnolin.android.merchant.base.models.common

import com.google.gson.annotations.SerializedName

data class ProtoError(
    @SerializedName("type") val errorType: com.jalnolin.android.merchant.base.models.common.ProtoErrorType = ProtoErrorType.UNKNOWN,
    @SerializedName("title") val title: String?  = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("button_title") val buttonText: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("message_with_url") val urlText: String? = null
)
