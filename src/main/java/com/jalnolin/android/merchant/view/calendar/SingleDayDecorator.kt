/*
 * Marks at most one chosen day on a calendar view with a dark rounded background and white text.
 * setSelectedDay replaces the stored day, and shouldDecorate matches days against it by equality.
 */
package com.jalnolin.android.merchant.view.calendar

import android.content.Context
import android.graphics.Color
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class SingleDayDecorator(private val context: Context) : DayViewDecorator {
    /**
     * This stays null until setSelectedDay is first called, so no day is decorated before then.
     */
    private var selectedDay: CalendarDay? = null

    override fun decorate(view: DayViewFacade) {
        val builder = DrawableBuilder.create(context)
        builder.setDefaultColor(ContextCompat.getColor(context, R.color.background_dark))
        builder.setTintColor(ContextCompat.getColor(context, R.color.background_ripple))
        builder.setCornerRadius(context.resources.getDimension(R.dimen.mp_calendar_date_bg_radius))
        // The background and the white text are applied together, and only when build() returns a
        // drawable.
        builder.build()?.let {
            view.setBackgroundDrawable(it)
            view.addSpan(ForegroundColorSpan(Color.WHITE))
        }
    }

    override fun shouldDecorate(date: CalendarDay): Boolean {
        return selectedDay != null && date == selectedDay
    }

    fun setSelectedDay(day: CalendarDay) {
        selectedDay = day
    }
}
