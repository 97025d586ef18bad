/*
 * Static date and duration helpers for display text: weekday names, day ranges, relative day
 * labels, store opening messages and minute or second countdown strings. Day-boundary calculations
 * rest on DateUtils2.truncateToDay, and formatting uses LocaleUtils for the current locale. The
 * opening-time message combines formatMinutesRemaining with string resources from the given
 * Context. The duration helpers take milliseconds and return an empty string for negative input.
 */
package com.jalnolin.android.merchant.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.curbside.util.LocaleUtils;

import com.jalnolin.android.merchant.curbside.util.DateUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class DateTimeUtils {

    public static boolean isSameInstant(Date date1, Date date2) {
        // Date.compareTo compares millisecond values, so this is true only for the exact same
        // millisecond.
        return date1.compareTo(date2) == 0;
    }

    public static String formatDayOfWeek(Date date) {
        if (date == null) {
            return "";
        }

        // The "EEEE" pattern gives the full weekday name in the current locale, for example
        // Wednesday.
        SimpleDateFormat simpleDateFormat = LocaleUtils.createDateFormat("EEEE");
        return simpleDateFormat.format(date);
    }

    public static String formatDayOfWeekMillis(long timeMillis) {
        return formatDayOfWeek(new Date(timeMillis));
    }

    public static int getDayOfWeekNumber(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        DateUtils2.INSTANCE.truncateToDay(calendar);
        // Calendar numbers the days from 1 for Sunday to 7 for Saturday.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Expects day numbers in Calendar form and joins consecutive days into en-dash ranges.
     * Example: [2, 4, 5, 6] gives "Mon, Wed – Fri" in an English locale.
     */
    public static String formatDayRanges(ArrayList<Integer> repeatDaysList) {
        Calendar calendar = Calendar.getInstance();
        String outputValue = "";

        Iterator<Integer> iterator = repeatDaysList.iterator();
        while (iterator.hasNext()) {
            Integer dayValue = iterator.next();
            calendar.set(Calendar.DAY_OF_WEEK, dayValue);
            outputValue += calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, LocaleUtils.getCurrentLocale());

            // Check if the day has a sequence
            // 4 (Wed) -> 5 (Thu) -> 6 (Fri)
            int nextDayValue = dayValue + 1;
            if (repeatDaysList.contains(nextDayValue)) {

                // In order to determine the range, we iterate to the end of the sequence
                while (repeatDaysList.contains(nextDayValue)) {
                    // Consumes the following list entries as they join the range, so it relies on
                    // the consecutive days coming next in list order. Saturday (7) never joins
                    // Sunday (1), because only 8 is checked.
                    iterator.next();
                    nextDayValue++;
                }
                // nextDayValue has gone one past the last day of the run, hence the minus one.
                calendar.set(Calendar.DAY_OF_WEEK, nextDayValue - 1);
                outputValue += " \u2013 " + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, LocaleUtils.getCurrentLocale());
            }

            if (iterator.hasNext()) {
                outputValue += ", ";
            }
        }
        return outputValue;
    }



    /**
     * Starts from the truncated start of the day, adds one day, then steps back one millisecond.
     * The result is the last millisecond that still belongs to the date's day.
     */
    public static Date getEndOfDay(Date date) {
        Calendar currentDateTimeCalendar = Calendar.getInstance();
        currentDateTimeCalendar.setTime(date);
        DateUtils2.INSTANCE.truncateToDay(currentDateTimeCalendar);
        currentDateTimeCalendar.add(Calendar.DAY_OF_MONTH, 1);
        currentDateTimeCalendar.add(Calendar.MILLISECOND, -1);
        return currentDateTimeCalendar.getTime();
    }

    // We floor this value so it doesn't calculate a fraction that equals the next minute
    public static long minutesUntil(Date futureDate) {
        if (futureDate == null) {
            return -1;
        }
        long currentMillis = System.currentTimeMillis();
        long futureMillis = futureDate.getTime();

        // Gives -1 both for null and for a time that is not in the future. Example: 90 seconds
        // ahead gives 1.
        if (futureMillis > currentMillis) {
            long millisDiff = futureMillis - currentMillis;
            return TimeUnit.MILLISECONDS.toMinutes(millisDiff);
        }
        return -1;
    }

    public static String formatOpeningTime(Context context, Date openingTime) {
        if (openingTime == null || context == null) {
            return null;
        }

        String openingTimeString;
        String openingString = context.getString(R.string.literal_soon);
        long openingTimeMillis = openingTime.getTime() - System.currentTimeMillis();

        // This branch also runs when the opening time has already passed. In that case
        // formatMinutesRemaining returns an empty string, and the "soon" text stays.
        if (openingTimeMillis < TimeUnit.HOURS.toMillis(1)) {
            // Example: 25.5 minutes away gives "26", which fills the opening-in-minutes
            // placeholder.
            String minsString = DateTimeUtils.formatMinutesRemaining(openingTimeMillis);

            if (!TextUtils.isEmpty(minsString)) {
                openingString = context.getString(R.string.jlm_placeholder_opening_in_min, minsString);
            }
        } else {
            // Beyond an hour, the text is the clock time with its AM/PM marker, followed by
            // "today" or the full weekday name.
            String day = DateUtils.isToday(openingTime.getTime()) ? context.getString(R.string.literal_today) : DateTimeUtils.formatDayOfWeek(openingTime);
            openingTimeString = LocaleUtils.createDateFormat("h:mm").format(openingTime) + " " + LocaleUtils.createDateFormat("a").format(openingTime);
            openingString = openingTimeString + " " + day;
        }

        return context.getString(R.string.jlm_placeholder_store_opening_in, openingString);
    }

    public static String formatMinutesRemaining(long millis) {
        if (millis < 0) {
            return "";
        }

        long totalMinutes = 0;
        long oneMinMillis = TimeUnit.MINUTES.toMillis(1);
        // Adds a minute unless the value is already exact, so the flooring in formatMinutesInHour
        // rounds up instead. Example: 90,000 ms becomes 150,000 and gives "02", and 120,000 also
        // gives "02". The result wraps at 60 minutes.
        if (millis % oneMinMillis == 0) {
            totalMinutes = millis;
        } else {
            totalMinutes = millis + oneMinMillis;
        }
        return formatMinutesInHour(totalMinutes);
    }

    /**
     * Zero-padded minutes within the hour: 3,900,000 ms (65 minutes) gives "05".
     */
    public static String formatMinutesInHour(long millis) {
        if (millis < 0) {
            return "";
        }

        return String.format(LocaleUtils.getCurrentLocale(), "%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1L)
        );
    }

    public static String formatHourMinute(long millis) {
        // Only durations under one hour are formatted, as minutes and seconds: 125,000 ms gives
        // "02:05".
        if (millis < 0 || millis >= TimeUnit.HOURS.toMillis(1)) {
            return "";
        }

        return new StringBuilder()
                .append(formatMinutesInHour(millis)).append(":").append(formatSeconds(millis))
                .toString();
    }

    public static String formatMinuteNoPad(long millis) {
        if (millis < 0) {
            return "";
        }

        // Same minute value as formatMinutesInHour but without padding, so 5 minutes gives "5".
        return String.format(LocaleUtils.getCurrentLocale(), "%d",
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1L)
        );
    }

    public static String formatMinutes(long millis) {
        if (millis < 0) {
            return "";
        }

        // Total minutes with no wrap at the hour: 65 minutes gives "65".
        return String.format(LocaleUtils.getCurrentLocale(), "%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis)
        );
    }

    public static String formatSeconds(long millis) {
        if (millis < 0) {
            return "";
        }

        // Seconds within the minute: 125,000 ms gives "05".
        return String.format(LocaleUtils.getCurrentLocale(), "%02d",
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)
        );
    }

    public static Date getStartOfDay(Date date) {
        Calendar currentDateTimeCalendar = Calendar.getInstance();
        currentDateTimeCalendar.setTime(date);
        DateUtils2.INSTANCE.truncateToDay(currentDateTimeCalendar);
        return currentDateTimeCalendar.getTime();
    }

    public static boolean isTodayOrLater(Date dateTime) {
        Calendar currentDateTimeCalendar = Calendar.getInstance();
        DateUtils2.INSTANCE.truncateToDay(currentDateTimeCalendar);
        // Compares against the start of the current day, so any moment today or later counts.
        return dateTime.compareTo(currentDateTimeCalendar.getTime()) >= 0;
    }

    public static boolean isWithinYesterday(Date date) {
        Calendar currentDateTimeCalendar = Calendar.getInstance();
        DateUtils2.INSTANCE.truncateToDay(currentDateTimeCalendar);
        currentDateTimeCalendar.add(Calendar.DAY_OF_MONTH, -1);
        // True for anything from the start of yesterday onward, today included, so callers must
        // test isTodayOrLater first, as formatRelativeDay does.
        return date.compareTo(currentDateTimeCalendar.getTime()) >= 0;
    }

    public static String formatRelativeDay(Context context, long dateMillis) {
        String outputString;
        Date dateTime = new Date(dateMillis);
        if (isTodayOrLater(dateTime)) {
            outputString = context.getString(R.string.literal_today);
        } else if (isWithinYesterday(dateTime)) {
            outputString = context.getString(R.string.literal_yesterday);
        } else {
            // Any date before yesterday falls back to the plain weekday name.
            outputString = DateTimeUtils.formatDayOfWeek(dateTime);
        }
        return outputString;
    }
}
