/*
 * Paints a rounded background behind every day in a set the caller supplies on a calendar view.
 * The calendar asks shouldDecorate about each day and runs decorate on the matches, so membership
 * in selectedDays alone decides which days change.
 */
package com.jalnolin.android.merchant.view.calendar

import android.content.Context
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class MultiDaySelectionDecorator(private val context: Context) : DayViewDecorator {
    private val selectedDays = HashSet<CalendarDay>()

    override fun decorate(view: DayViewFacade) {
        val builder = DrawableBuilder.create(context)
        builder.setCornerRadius(context.resources.getDimension(R.dimen.mp_calendar_date_bg_radius))
        builder.setDefaultColor(ContextCompat.getColor(context, R.color.background_ripple))
        builder.build()?.let {
            view.setBackgroundDrawable(it)
        }
    }

    override fun shouldDecorate(date: CalendarDay): Boolean {
        return selectedDays.contains(date)
    }

    /**
     * Replaces the whole set rather than adding to it. An empty list clears every mark, and
     * repeated days collapse into one entry.
     */
    fun setSelectedDays(days: List<CalendarDay>) {
        selectedDays.clear()
        selectedDays.addAll(days)
    }
}
