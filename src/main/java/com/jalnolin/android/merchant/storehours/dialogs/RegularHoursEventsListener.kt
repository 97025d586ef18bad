package com.jalnolin.android.merchant.storehours.dialogs

import com.jalnolin.android.merchant.base.models.hours.HourSegment
import com.jalnolin.android.merchant.base.models.hours.RegularHoursWrapper

/**
 * The host Activity must implement this. HoursReviewDialog casts its context to it in onAttach and
 * throws otherwise.
 */
interface RegularHoursEventsListener: HoursSubmitListener{

    /**
     * Callback for when the hours for these dates have changed
     */
    fun onHoursChanged(days: ArrayList<Int>, segments: ArrayList<HourSegment>?)

    /**
     * Callback for days submission
     */
    fun onDaysSubmitted(days: ArrayList<Int>)

    /**
     * Callback to find if hours exist for specified day
     */
    fun getHoursForDay(day: Int): RegularHoursWrapper?

    /**
     * Callback for hours submission from review
     */
    fun onDaysAndHoursSubmitted(days: ArrayList<Int>, segments: ArrayList<HourSegment>?)

}
