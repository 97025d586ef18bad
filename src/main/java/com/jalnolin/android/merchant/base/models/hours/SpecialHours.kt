/*
 * A Gson-mapped special-hours record for one date, with start and end times, a closed flag and an
 * optional id. The date comes in as yyyy-MM-dd, and requestDate rewrites it as MM/dd/yyyy for
 * requests. createSpecialHourSegment builds open records from an HourSegment. The parcel stores
 * the fields in a fixed order, with a presence flag before the id, and readFromParcel must read
 * them in that same order.
 */
package com.jalnolin.android.merchant.base.models.hours

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.jalnolin.android.merchant.curbside.util.DateUtils2
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import java.text.SimpleDateFormat
import java.util.Date

data class SpecialHours(@SerializedName("date") var date: String? = null,
                        @SerializedName("start_time") override var startTime: String? = null,
                        @SerializedName("end_time") override var endTime: String? = null,
                        @SerializedName("is_closed") var isClosed: Boolean = false,
                        @SerializedName("id") override var hourId: Int? = null)
    : BaseStoreHours, Parcelable {

    /**
     * The date is parsed again on each access, and is null when date is null.
     */
    private val formattedDate: Date?
        get() = date?.let {
            DateUtils2.parseDate(it, SERVER_RESPONSE_TIME_FORMAT)
        }

    val requestDate: String
        get() {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe,
            // and the US English locale keeps the digits and separators the same on every device.
            val dateFormat = SimpleDateFormat(SERVER_REQUEST_TIME_FORMAT, LocaleUtils.getEnglishUsLocale())
            return dateFormat.format(formattedDate)
        }

    /** Parcelable implementation */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(date)
            writeString(startTime)
            writeString(endTime)
            // The boolean is stored as an int, and readFromParcel treats any nonzero value as
            // true.
            writeInt(if (isClosed) 1 else 0)
            // A presence flag precedes the id when it is set
            val id = hourId
            // hourId is a var property, so it is copied to a local before the null check to allow
            // the smart cast.
            if (id != null) {
                writeInt(1)
                writeInt(id)
            } else {
                writeInt(0)
            }
        }
    }

    companion object {

        // Date formats the server uses for special hour segments
        const val SERVER_RESPONSE_TIME_FORMAT = "yyyy-MM-dd"
        private const val SERVER_REQUEST_TIME_FORMAT = "MM/dd/yyyy"

        @JvmStatic
        fun createSpecialHourSegment(date: String, hour: HourSegment): SpecialHours {
            // Records built here are always open and take the request-form times and the id from
            // the segment.
            return SpecialHours(date = date,
                    startTime = hour.requestStartTime,
                    endTime = hour.requestEndTime,
                    isClosed = false,
                    hourId = hour.id)
        }

        private fun readFromParcel(`in`: Parcel): SpecialHours {
            // Kotlin evaluates the arguments from left to right, so the reads follow the write
            // order. A zero id flag takes up one int and gives hourId null.
            return SpecialHours(`in`.readString(), `in`.readString(), `in`.readString(), `in`.readInt() != 0,
                    if (`in`.readInt() != 0) `in`.readInt() else null)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<SpecialHours> = object : Parcelable.Creator<SpecialHours> {
            override fun createFromParcel(`in`: Parcel): SpecialHours {
                return readFromParcel(`in`)
            }

            override fun newArray(size: Int): Array<SpecialHours?> {
                return arrayOfNulls(size)
            }
        }
    }
}
