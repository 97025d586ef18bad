/*
 * Host callbacks for a picked time string and an updated special-hours entry, extending
 * HoursListener.
 */
package com.jalnolin.android.merchant.storehours.specialhours

import com.jalnolin.android.merchant.base.models.hours.SpecialHoursWrapper

interface TimeEventsListener : HoursListener {
    fun onTimeSelected(selectedTime: String)
    fun onTimeChanged(specialHoursWrapper: SpecialHoursWrapper)
}
