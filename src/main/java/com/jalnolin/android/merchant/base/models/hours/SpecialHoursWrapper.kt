/*
 * Holds the hour segments of one calendar date, kept as a yyyy-MM-dd string, with a closed flag
 * and an optional id for a closed record. setClosed keeps the flag and the segments in step by
 * clearing the segments when the date is closed. unwrapSpecialHours turns the wrapper into
 * SpecialHours records: either one closed record or one record per segment, with the end of each
 * 24-hour segment moved back 30 minutes. Factory methods build a wrapper from a Date, from another
 * wrapper, or as closed. The closed-record id is not part of the parcel, so a restored wrapper has
 * hourId null.
 */
package com.jalnolin.android.merchant.base.models.hours

import android.os.Parcel
import android.os.Parcelable
import com.jalnolin.android.merchant.curbside.util.DateUtils2
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import java.util.Date
import java.util.concurrent.TimeUnit

data class SpecialHoursWrapper @JvmOverloads constructor(
        val date: String,
        var isClosed: Boolean = false,
        private val existingList: List<HourSegment>? = null
) : BaseHoursWrapper(), Parcelable {

    /**
     * The id is stored as a String, set only through setClosed, and turned into an Int in
     * unwrapSpecialHours.
     */
    private var hourClosedId: String? = null

    init {
        // setClosed runs before validation, so a wrapper built as closed has its inherited
        // segments cleared and hourClosedId reset to null.
        setClosed(isClosed)
        validateHourSegmentList(existingList)
    }

    private val formattedDate: Date?
        get() = DateUtils2.parseDate(date, SpecialHours.SERVER_RESPONSE_TIME_FORMAT)

    fun getLongDateFormat(): String {
        // If parsing gives null, the raw date string is returned. Otherwise the pattern gives the
        // full month name, a two-digit day and the year.
        return formattedDate?.let {
            val dateFormat = "MMMM dd, yyyy"
            LocaleUtils.createDateFormat(dateFormat).format(it)
        } ?: date
    }

    override fun getReadableTime(): String {
        return getLongDateFormat()
    }

    val hourId: String?
        get() = hourClosedId

    /**
     * hourId is always overwritten, so a call without one also clears any stored id. Opening the
     * date leaves the segments as they are.
     */
    fun setClosed(closed: Boolean, hourId: String? = null) {
        this.isClosed = closed
        this.hourClosedId = hourId
        if (closed) {
            hoursSegmentList.clear()
        }
    }

    fun unwrapSpecialHours(): ArrayList<SpecialHours> {
        val specialHoursSegments = ArrayList<SpecialHours>()
        if (isClosed) {
            // is-closed= true, majority of the fields empty
            val closedSpecialHourSegment = SpecialHours(date = date,
                    isClosed = isClosed,
                    hourId = hourId?.toInt())
            specialHoursSegments.add(closedSpecialHourSegment)
        } else {
            // open
            for (hourSegment in hoursSegmentList) {
                if (hourSegment.isOpen24Hours) {
                    // Pull the end of a 24-hour segment back by half an hour
                    val endTime = hourSegment.endTime
                    if (endTime != null) {
                        // The change is written to the HourSegment held in hoursSegmentList
                        // itself, before createSpecialHourSegment reads its request times. It
                        // subtracts 1,800,000 ms.
                        hourSegment.endTime = Date(endTime.time - HALF_HOUR_SEGMENT_MILLISECONDS)
                    }
                }
                specialHoursSegments.add(SpecialHours.createSpecialHourSegment(date, hourSegment))
            }
        }
        return specialHoursSegments
    }

    /** Parcelable implementation */

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(date)
        dest.writeInt(if (isClosed) 1 else 0)
        if (hoursSegmentList != null) {
            dest.writeInt(1)
            dest.writeInt(hoursSegmentList.size)
            for (i in hoursSegmentList) {
                dest.writeParcelable(i, 0)
            }
        } else {
            dest.writeInt(0)
        }
    }

    companion object {

        /**
         * 30 minutes is 1,800,000 ms.
         */
        private val HALF_HOUR_SEGMENT_MILLISECONDS = TimeUnit.MINUTES.toMillis(30)

        fun createFromDate(date: Date, isClosed: Boolean = false): SpecialHoursWrapper {
            val dateFormat = SpecialHours.SERVER_RESPONSE_TIME_FORMAT
            // The Date is turned into the same yyyy-MM-dd form that the server sends.
            val dateInServerFormat = LocaleUtils.createDateFormat(dateFormat).format(date)
            val specialHoursWrapper = SpecialHoursWrapper(dateInServerFormat)
            // The constructor has already called setClosed(false), and this second call applies
            // the requested state.
            specialHoursWrapper.setClosed(isClosed)
            return specialHoursWrapper
        }

        fun createFromExisting(currentSpecialHours: SpecialHoursWrapper): SpecialHoursWrapper {
            // Only the date, the closed flag and the segment list are passed on, so the copy's
            // hourClosedId is null.
            return SpecialHoursWrapper(currentSpecialHours.date, currentSpecialHours.isClosed, currentSpecialHours.hoursSegmentList)
        }

        @JvmStatic
        fun generateStoreClosedSpecialHoursWrapper(date: String): SpecialHoursWrapper {
            val specialHoursWrapper = SpecialHoursWrapper(date)
            // The flag is set directly, not through setClosed, so the segments and hourClosedId
            // are not touched at this point.
            specialHoursWrapper.isClosed = true
            return specialHoursWrapper
        }

        private fun readFromParcel(`in`: Parcel): SpecialHoursWrapper {
            // The date is a non-null String, so writeToParcel always writes one here.
            val date: String = `in`.readString()!!
            val isClosed: Boolean = `in`.readInt() != 0
            val existingList: ArrayList<HourSegment>? = if (`in`.readInt() != 0) {
                val size = `in`.readInt()
                val list = ArrayList<HourSegment>(size)
                for (i in size downTo 1) {
                    list.add(`in`.readParcelable(HourSegment::class.java.classLoader)!!)
                }
                list
            } else {
                null
            }
            // Rebuilding through the constructor runs setClosed and validateHourSegmentList again
            // on the restored data.
            return SpecialHoursWrapper(date, isClosed, existingList)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<SpecialHoursWrapper> = object : Parcelable.Creator<SpecialHoursWrapper> {
            override fun createFromParcel(`in`: Parcel): SpecialHoursWrapper {
                return readFromParcel(`in`)
            }

            override fun newArray(size: Int): Array<SpecialHoursWrapper?> {
                return arrayOfNulls(size)
            }
        }
    }
}
