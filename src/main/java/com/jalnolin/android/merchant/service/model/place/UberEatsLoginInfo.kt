/*
 * Holds login details from JSON; hasLoggedIn treats a null or absent has_logged_in value as false.
 */
package com.jalnolin.android.merchant.service.model.place

import com.google.gson.annotations.SerializedName

data class UberEatsLoginInfo(
    @SerializedName("email") val email: String?,
    @SerializedName("has_logged_in") val _hasLoggedIn: Boolean?,
    @SerializedName("credentials_text") val credentialsText: String?
) {
    val hasLoggedIn: Boolean
        get() = _hasLoggedIn ?: false
}
