package com.jalnolin.android.merchant.curbside.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils2 {

  /**
   * Mutates and returns the same calendar, zeroing the time of day in that calendar's own time
   * zone.
   */
  fun truncateToDay(calendar: Calendar): Calendar {
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)

    return calendar
  }

  /**
   * Formats the date as a UTC ISO timestamp ending in "Z", or returns null if formatting fails
   */
  fun formatIsoTimestamp(date: Date = Date()): String? {
    return try {
      // The Z pattern writes UTC as "+0000", which is then swapped for "Z".
      val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
      dateFormat.timeZone = TimeZone.getTimeZone("UTC")
      dateFormat.format(date).replace("+0000", "Z")
    } catch (e: Exception) {
      null
    }

  }

  /**
   * parses time on date seperately in order to merge datey parts and time parts together first into a calendar then
   * converts to a single date object with all the right parts in right place
   */
  fun parseTimeOnDate(
    date: Date,
    timeString: String,
    locale: Locale
  ): Date? {
    try {
      val dateCalendar = Calendar.getInstance().apply { time = date }
      val timeCalendar = Calendar.getInstance().apply {
        // We use a 12 hour time so we can apply the proper am or pm
        time = SimpleDateFormat("h:mm a", locale).parse(timeString)
      }
      // Calendar.HOUR runs 0 to 11, so AM_PM must be copied as well; "12:30 PM" gives HOUR 0 with
      // PM.
      dateCalendar.set(Calendar.HOUR, timeCalendar.get(Calendar.HOUR))
      dateCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE))
      dateCalendar.set(Calendar.AM_PM, timeCalendar.get(Calendar.AM_PM))
      dateCalendar.timeZone = TimeZone.getDefault()

      return dateCalendar.time
    } catch (err: Exception) {
    }
    // Any parse failure lands here as null.
    return null
  }

  /**
   * Parses a given iso timestamp to a date and does some data cleaning before parsing it.
   * Returns null if the timestamp is null or can't be parsed.
   */
  fun parseIsoTimestamp(timestamp: String?): Date? {
    if (timestamp != null) {
      return try {
        // Ensure timezone is a properly formatted iso timezone
        var iso = timestamp.replace("Z", "+0000")
        // A 19-character "yyyy-MM-ddTHH:mm:ss" value with no offset is treated as UTC.
        iso = if (iso.length < 20 && !iso.contains("+0000")) {
          iso + "+0000"
        } else {
          iso
        }

        SimpleDateFormat(
          "yyyy-MM-dd'T'HH:mm:ssZ",
          LocaleUtils.getDeviceDisplayLocale()
        ).parse(iso)
      } catch (err: ParseException) {
        null
      }

    }

    return null
  }

  /**
   * takes a date & time as a string and parses it using a given string format. Returns a date object with
   * represents that date and time.
   */
  fun parseDate(date: String, timeFormat: String): Date? {
    val dateFormat = LocaleUtils.createDateFormat(timeFormat)

    return try {
      dateFormat.parse(date)
    } catch (e: Exception) {
      null
    }
  }

  /**
   * Get the service day of the given date as a "yyyy-MM-dd" string.
   *
   * Uses 5am to represent a new service day.
   * Uses the calendar in the timezone of the device.
   */
  @JvmStatic
  fun getServiceDayString(date: Date): String? {
    val calendar = Calendar.getInstance().apply {
      time = date
    }

    // Times before 05:00 local belong to the previous day, so 04:59 maps to the prior date and
    // 05:00 to the same date.
    if (calendar.get(Calendar.HOUR_OF_DAY) < 5L) {
      calendar.add(Calendar.DAY_OF_MONTH, -1)
    }

    return calendar.time.formatToString(
      SimpleDateFormat(
        "yyyy-MM-dd",
        LocaleUtils.getDeviceDisplayLocale()
      )
    )
  }

  /**
   * Takes a date and outputs a user readable label string of that day including the month
   * picks the template based on it's inputs. Uses the local timezone of the user's device
   *
   * @param date The date to format
   * @param includeTime Whether or not to include the time in the label
   * @return A localized date string or null if date is null
   */
  fun formatDateLabel(date: Date?, includeTime: Boolean = false): String? {
    if (date != null) {
      // "hh" pads to two digits and runs from 01 to 12.
      val template = if (includeTime) "MMM d - hh:mm a" else "MMM d"
      val formatter = SimpleDateFormat(template, LocaleUtils.getDeviceDisplayLocale())
      return formatter.format(date)
    }
    return null
  }

  /**
   * Takes an ISO timestamp candidate string and outputs a user readable label string of that day including the month
   * and optionally," - time" if specified
   *
   * @param iso The possible iso timestamp to decode and format
   * @param [includeTime] Whether or not to include the time in the label
   * @return A localized date string or null if iso is null or can't be parsed
   */
  fun formatIsoDateLabel(iso: String?, includeTime: Boolean = false): String? {
    return formatDateLabel(parseIsoTimestamp(iso), includeTime)
  }

  /**
   * Returns a date object representing tomorrow, used for cross day range selection
   *
   */
  fun getTomorrow(): Date {
    val now = Calendar.getInstance()
    // Keeps the current time of day rather than moving to midnight.
    now.add(Calendar.DATE, 1)
    return now.time
  }

  /**
   * Returns a date object representing yesterday, used for cross day range selection
   *
   */
  fun getYesterday(): Date {
    val now = Calendar.getInstance()
    now.add(Calendar.DATE, -1)
    return now.time
  }

  /**
   * Takes an input date and returns whether it is after the start of tomorrow
   */
  fun isAfterTomorrow(date: Date): Boolean {
    // Tomorrow starts at local midnight, and a date exactly at that instant does not count as
    // after.
    val tomorrow = DateUtils2.truncateToDay(Calendar.getInstance())
    tomorrow.add(Calendar.DATE, 1)

    return date.after(tomorrow.time)
  }
}
