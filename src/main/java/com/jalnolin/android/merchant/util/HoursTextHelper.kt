/*
 * Renders a day's opening-hour segments as rows inside a LinearLayout and supplies the app's
 * regular and bold typefaces to TextViews. populateHours inflates one row per HourSegment, writes
 * the start and end times through a shared formatter and stacks the rows with spacing. The font
 * setters go through getRegularTypeface and getBoldTypeface, which return the stored typeface when
 * it is set and otherwise load the font resource.
 */
package com.jalnolin.android.merchant.util

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.models.hours.HourSegment
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import java.text.SimpleDateFormat

object HoursTextHelper {

    private val regularFontRes = R.font.jalnolin_regular
    private val boldFontRes = R.font.jalnolin_bold

    private var regularTypeface: Typeface? = null
    private var boldTypeface: Typeface? = null

    /**
     * Uses a twelve-hour clock in US English regardless of the device locale, e.g. a 14:05 start
     * renders as "2:05 PM".
     */
    private val timeFormat = SimpleDateFormat("h:mm a", LocaleUtils.getEnglishUsLocale())

    @JvmStatic
    fun setRegularFont(context: Context, view: TextView) {
        view.setTypeface(HoursTextHelper.getRegularTypeface(context))
    }

    @JvmStatic
    fun setBoldFont(context: Context, view: TextView) {
        view.setTypeface(HoursTextHelper.getBoldTypeface(context))
    }

    /**
     * helper for populating opening hours text in a linear layout container.
     * @param [hoursForDay] hours for a specific weekday
     * @param [hoursContainer] container to inflate the hours views to
     * @param [newsFeed] view location being displayed in
     * */
    @JvmStatic
    fun populateHours(hoursForDay: List<HourSegment>, hoursContainer: LinearLayout?, newsFeed: Boolean = false) {
        // With an empty list or a null container nothing happens, so the container keeps any rows
        // it already shows.
        if (hoursForDay.isNotEmpty() && hoursContainer != null) {

            val inflater: LayoutInflater = hoursContainer.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Clearing first keeps repeated calls on the same container from stacking duplicate
            // rows.
            hoursContainer.removeAllViews()
            val layoutId = if (newsFeed) R.layout.view_news_feed_hours_time_segment else R.layout.regular_hours_time_segment

            hoursForDay.forEachIndexed { index, slot ->
                val itemView = inflater.inflate(layoutId, hoursContainer, false) as LinearLayout

                itemView.findViewById<TextView>(ViewIds.hoursSegmentStartTimeText).run {
                    text = timeFormat.format(slot.startTime)
                }
                itemView.findViewById<TextView>(ViewIds.hoursSegmentEndTimeText).run {
                    text = timeFormat.format(slot.endTime)
                }

                // Only rows after the first get a top margin of default_margin; the new
                // WRAP_CONTENT params replace those from the inflated layout.
                if (index > 0) {
                    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    params.setMargins(0, itemView.resources.getDimensionPixelSize(R.dimen.default_margin), 0, 0)
                    itemView.layoutParams = params
                }

                hoursContainer.addView(itemView)
            }
        }
    }

    fun getBoldTypeface(context: Context): Typeface {
        return boldTypeface ?: loadTypeface(context, HoursTextHelper.boldFontRes)
    }

    fun getRegularTypeface(context: Context): Typeface {
        return regularTypeface ?: loadTypeface(context, HoursTextHelper.regularFontRes)
    }

    /**
     * A null context, or a null result from ResourcesCompat.getFont, yields Typeface.DEFAULT
     * instead of throwing.
     */
    fun loadTypeface(context: Context?, fontId: Int): Typeface {
        return context?.let { ResourcesCompat.getFont(it, fontId) } ?: Typeface.DEFAULT
    }

}
