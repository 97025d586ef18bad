/*
 * Holds migration display texts read by Gson, exposing each nullable wire field through a getter
 * that turns a missing value into an empty string.
 */
package com.jalnolin.android.merchant.service.model.experiments

import com.google.gson.annotations.SerializedName

data class UberMigrationDetails(
        @SerializedName("state_color")
        private val _stateColor: String? = null,
        @SerializedName("carousel_intro_title")
        private val _carouselIntroTitle: String?,
        @SerializedName("carousel_intro_message")
        private val _carouselIntroMessage: String?

) {
    /**
     * Callers get an empty string, not null, when the field is absent.
     */
    val stateColor: String
        get() = _stateColor ?: ""

    val carouselIntroTitle: String
        get() = _carouselIntroTitle ?: ""

    val carouselIntroMessage: String
        get() = _carouselIntroMessage ?: ""
}
