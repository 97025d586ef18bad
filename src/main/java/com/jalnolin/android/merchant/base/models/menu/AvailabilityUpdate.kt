/*
 * Builds the Gson-serialized body that sets an item's availability at a place. The secondary
 * constructor maps an Availability value onto is_available and nixed_until and leaves the other
 * fields null.
 */
package com.jalnolin.android.merchant.base.models.menu

import com.google.gson.annotations.SerializedName
import com.jalnolin.android.merchant.curbside.util.DateUtils2
import java.util.Calendar
import java.util.Date

data class AvailabilityUpdate(

        @SerializedName("place_uuid")
        val placeUuid: String) {


    @SerializedName("is_available")
    var isAvailable: Boolean? = null

    @SerializedName("is_inventory_tracked")
    val isInventoryTracked: String? = null

    @SerializedName("nixed_until")
    var nixedUntil: Date? = null

    /**
     * knapsackPlaceId becomes place_uuid. The status fields are filled in only after the primary
     * constructor has run.
     */
    constructor(status: Availability, knapsackPlaceId: String) : this(knapsackPlaceId) {
        setStatusParams(status)
    }

    private fun setStatusParams(status: Availability) {
        when (status) {
            Availability.AVAILABLE -> {
                isAvailable = true
                nixedUntil = DateUtils2.getYesterday()
            }
            // The item stays marked available. nixed_until is the getTomorrow date after
            // truncateToDay has changed the calendar in place.
            Availability.SOLD_OUT_TODAY -> {
                isAvailable = true
                val calendar = Calendar.getInstance()
                calendar.time = DateUtils2.getTomorrow()
                DateUtils2.truncateToDay(calendar)
                nixedUntil = calendar.time
            }
            // nixedUntil stays null in this case.
            Availability.PERMANENTLY_UNAVAILABLE -> isAvailable = false
            // Sets nothing, so both status fields stay null.
            Availability.NOT_IN_SYSTEM -> {
            }
        }
    }
}
