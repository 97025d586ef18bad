/*
 * Abstract base holding a mutable hour segment list that subclasses render as readable time.
 */
package com.jalnolin.android.merchant.base.models.hours

abstract class BaseHoursWrapper {

    var hoursSegmentList: MutableList<HourSegment> = mutableListOf()

    /**
     * Replaces the contents in place, so a null input leaves the list empty.
     */
    fun validateHourSegmentList(hoursList: List<HourSegment>?) {
        hoursSegmentList.clear()
        hoursList?.let { hoursSegmentList.addAll(it) }
    }

    abstract fun getReadableTime(): String
}
