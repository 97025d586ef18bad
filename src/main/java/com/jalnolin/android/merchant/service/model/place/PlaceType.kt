package com.jalnolin.android.merchant.service.model.place

import android.text.TextUtils

/**
 * Place Type
 */
enum class PlaceType private constructor(private val mType: String?) {
    PLACE_TYPE_NONE(""),
    /**
     * A null type prints as an empty string. NONE comes first with the same string, so lookup
     * never returns PREMIUM.
     */
    PLACE_TYPE_PREMIUM(null),
    PLACE_TYPE_POP("pop"),
    PLACE_TYPE_ALCOHOL("alcohol"),
    PLACE_TYPE_GROCERY("grocery"),
    PLACE_TYPE_PLUS("plus"),
    PLACE_TYPE_FIXED_PRICE_NOT_PLUS("fixed_not_plus");

    /**
     * Return place type string value
     *
     * @return place type string
     */
    override fun toString(): String {
        return if (mType != null) mType else ""
    }

    companion object {

        /**
         * Get place type enum from current place type string value
         *
         * @param type place type string
         * @return place type enum
         */
        @JvmStatic
        fun getTypeFromString(type: String?): PlaceType {
            for (placeType in PlaceType.values()) {
                if (TextUtils.equals(type, placeType.toString())) {
                    return placeType
                }
            }
            // Unknown and null input land here. TextUtils.equals treats null and empty as
            // different.
            return PLACE_TYPE_NONE
        }
    }
}
