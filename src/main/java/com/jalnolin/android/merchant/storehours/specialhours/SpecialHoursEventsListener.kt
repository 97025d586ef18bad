/*
 * Callbacks a host must implement for the special-hours screen: opening, adding, changing and
 * deleting entries, plus a picked date with a closed-all-day flag, on top of HoursListener.
 */
package com.jalnolin.android.merchant.storehours.specialhours

import com.jalnolin.android.merchant.base.models.hours.SpecialHoursWrapper

import java.util.Date

interface SpecialHoursEventsListener : HoursListener {
    fun onSpecialHoursClicked(specialHours: SpecialHoursWrapper)
    fun onAddSpecialHours()
    fun onSpecialHoursChanged(
        oldSpecialHoursWrapper: SpecialHoursWrapper,
        updatedSpecialHoursWrapper: SpecialHoursWrapper
    )

    fun onDeleteSpecialHours(specialHours: SpecialHoursWrapper)
    fun onDateSelected(date: Date, closedAllDay: Boolean)
}
