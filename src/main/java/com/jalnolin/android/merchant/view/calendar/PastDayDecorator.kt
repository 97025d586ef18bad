/*
 * Greys the date text of every day strictly before today. Today is read on each shouldDecorate
 * call, so the cutoff follows the current date rather than the date the decorator was built.
 */
package com.jalnolin.android.merchant.view.calendar

import android.content.Context
import android.text.style.ForegroundColorSpan
import com.jalnolin.android.merchant.R
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class PastDayDecorator(private val context: Context) : DayViewDecorator {
    override fun decorate(view: DayViewFacade) {
        view.addSpan(ForegroundColorSpan(context.getColor(R.color.text_color_secondary)))
    }

    override fun shouldDecorate(date: CalendarDay): Boolean {
        return date.isBefore(CalendarDay.today())
    }
}
