/*
 * Highlights the two end days of a chosen span with a filled rounded background and white text.
 * Only the days passed to setRange are stored, so the days between them are not matched here.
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

class RangeDecorator(private val context: Context) : DayViewDecorator {
    private val selectedDays = HashSet<CalendarDay>()

    override fun decorate(view: DayViewFacade) {
        val builder = DrawableBuilder.create(context)
        builder.setDefaultColor(ContextCompat.getColor(context, R.color.icon_tint_selected))
        builder.setCornerRadius(context.resources.getDimension(R.dimen.mp_calendar_date_bg_radius))
        // build() may return null. In that case neither the background nor the white text is
        // applied, so the two always change together.
        builder.build()?.let {
            view.setBackgroundDrawable(it)
            view.addSpan(ForegroundColorSpan(Color.WHITE))
        }
    }

    override fun shouldDecorate(date: CalendarDay): Boolean {
        return selectedDays.contains(date)
    }

    /**
     * Each call drops the previous pair. Passing the same day twice leaves a single entry.
     */
    fun setRange(first: CalendarDay, last: CalendarDay) {
        selectedDays.clear()
        selectedDays.add(first)
        selectedDays.add(last)
    }
}
