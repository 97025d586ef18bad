/*
 * Gson-mapped prep time settings whose getters put fallbacks in place of missing server fields. A
 * missing required flag reads as true, and a null or empty choice list reads as a fixed list from
 * 0 to 60 in steps of 5. getPrepTimeMinutes prefers a DEFAULT entry over any other, and
 * getDefaultPrepTimeMins reads only DEFAULT entries. The companion builds a request with one
 * DEFAULT entry and the fixed list.
 */
package com.jalnolin.android.merchant.base.models.preptime

import com.google.gson.annotations.SerializedName
import com.jalnolin.android.merchant.base.models.common.ProtoError

data class PrepTimeDetails(
    @SerializedName("isPrepTimeRequired")
    private val _prepTimeRequired: Boolean? = null,
    @SerializedName("prepTimes")
    private var prepTimes: List<PrepTime>? = null,
    @SerializedName("validPrepTimesMinutes")
    private val validPrepTimes: List<Int>? = null,
    @SerializedName("error")
    val error: ProtoError? = null
) {
    companion object {
        const val DEFAULT_PREP_TIME_MINUTES = 20
        private val DEFAULT_VALID_PREP_TIMES: List<Int> = listOf(0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60)
        fun createDefaultPrepTimeRequest(defaultPrepTimeMins: Int): PrepTimeDetails {
            return PrepTimeDetails(true, listOf(PrepTime(PrepTimeType.DEFAULT, defaultPrepTimeMins)),
                DEFAULT_VALID_PREP_TIMES)
        }

        fun getDefaultValidPrepTimes(): List<Int> {
            return DEFAULT_VALID_PREP_TIMES
        }
    }

    fun getPrepTimeMinutes(): Int {
        // This 20 is returned only when prepTimes is null; an empty list gives -1.
        var prepTimeMins: Int = 20
        prepTimes?.let {
            // -1 until a DEFAULT entry or the first other entry is found
            prepTimeMins = -1
            for (item: PrepTime in it) {
                if (item.type == PrepTimeType.DEFAULT) {
                    // The last DEFAULT entry wins: [PREDICTED 15, DEFAULT 25] gives 25, and
                    // [PREDICTED 15, PREDICTED 30] gives 15.
                    prepTimeMins = item.durationMinutes
                } else if (prepTimeMins < 0) {
                    prepTimeMins = item.durationMinutes
                }
            }
        }
        return prepTimeMins
    }

    fun getDefaultPrepTimeMins(): Int? {
        var defaultPrepTimeMins: Int? = null
        prepTimes?.let {
            for (item: PrepTime in it) {
                if (item.type == PrepTimeType.DEFAULT) {
                    // Gives null when the list is null or has no DEFAULT entry.
                    defaultPrepTimeMins = item.durationMinutes
                }
            }
        }
        return defaultPrepTimeMins
    }

    fun getPrepTimeRequired(): Boolean {
        return _prepTimeRequired ?: true
    }

    fun getPrepTimeList(): List<Int> {
        return if (validPrepTimes.isNullOrEmpty()) DEFAULT_VALID_PREP_TIMES else validPrepTimes
    }
}
