/*
 * Turns a nullable available flag plus an optional date into a StockStatus, and turns a
 * StockStatus into the model's Availability value.
 */
package com.jalnolin.android.merchant.storemenu.mapper2

import com.jalnolin.android.merchant.base.models.menu.Availability
import com.jalnolin.android.merchant.curbside.util.DateUtils2
import com.jalnolin.android.merchant.storemenu.StockStatus
import java.util.Calendar
import java.util.Date

object AvailabilityMapper {
    /**
     * A false or null flag gives OUT_OF_STOCK_PERMANENTLY whatever the date. A true flag with a
     * null date gives AVAILABLE.
     */
    fun toStockStatus(available: Boolean?, date: Date?): StockStatus {
        return if (available == true) {
            // The reference is the current time moved forward one day and passed through
            // DateUtils2.truncateToDay. Date counts as out today if it equals that instant to the
            // millisecond or if DateUtils2.isAfterTomorrow accepts it.
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DATE, 1)
            DateUtils2.truncateToDay(calendar)
            val tomorrow = calendar.timeInMillis
            if (date != null && (DateUtils2.isAfterTomorrow(date) || tomorrow == date.time)) {
                StockStatus.OUT_OF_STOCK_TODAY
            } else {
                StockStatus.AVAILABLE
            }
        } else {
            StockStatus.OUT_OF_STOCK_PERMANENTLY
        }
    }

    fun toAvailability(newAvailability: StockStatus): Availability {
        // Any other StockStatus, such as UNKNOWN, maps to NOT_IN_SYSTEM.
        return when (newAvailability) {
            StockStatus.AVAILABLE -> Availability.AVAILABLE
            StockStatus.OUT_OF_STOCK_TODAY -> Availability.SOLD_OUT_TODAY
            StockStatus.OUT_OF_STOCK_PERMANENTLY -> Availability.PERMANENTLY_UNAVAILABLE
            else -> Availability.NOT_IN_SYSTEM
        }
    }
}
