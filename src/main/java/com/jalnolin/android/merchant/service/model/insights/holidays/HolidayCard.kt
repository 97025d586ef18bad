/*
 * Models a holiday insight card read from JSON through Gson. It holds the holiday date, optional
 * title and message pairs for a default card, an open-hours card, a store-closed card and a dialog
 * prompt, and a country code. Regular hours, special hours and the button info are marked
 * @Transient, so Gson neither reads nor writes them, and callers must set them after parsing.
 */
package com.jalnolin.android.merchant.service.model.insights.holidays

import com.google.gson.annotations.SerializedName
import com.jalnolin.android.merchant.base.models.hours.RegularHoursWrapper
import com.jalnolin.android.merchant.base.models.hours.SpecialHoursWrapper
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.service.model.insights.ButtonInfo
import com.jalnolin.android.merchant.service.model.insights.InsightData
import java.util.Date

class HolidayCard(
    @SerializedName("holiday_date") var holidayDate: String
) : InsightData {

    @SerializedName("card_default_title") var defaultTitle: String? = null
    @SerializedName("card_default_msg") var defaultMsg: String? = null
    @SerializedName("card_open_hours_title") var openHoursTitle: String? = null
    @SerializedName("card_open_hours_msg") var openHoursMsg: String? = null
    @SerializedName("card_store_closed_title") var storeClosedTitle: String? = null
    @SerializedName("card_store_closed_msg") var storeClosedMsg: String? = null
    @SerializedName("dialog_prompt_title") var dialogPromptTitle: String? = null
    @SerializedName("dialog_prompt_msg") var dialogPromptMsg: String? = null
    @SerializedName("country_code") var countryCode: String = ""

    @Transient
    var regularHours: RegularHoursWrapper? = null
    @Transient
    var specialHours: SpecialHoursWrapper? = null

    // Kept out of serialization; exposed through the interface property
    @Transient
    private var holidayCardButtonInfo: ButtonInfo? = null

    override var buttonInfo: ButtonInfo?
        get() = holidayCardButtonInfo
        set(value) {
            holidayCardButtonInfo = value
        }

    /**
     * Each call builds a new yyyy-MM-dd format and parses holidayDate with it, so how a malformed
     * date is handled depends on the format that LocaleUtils returns.
     */
    fun getDate(): Date? {
        val dateFormat = LocaleUtils.createDateFormat("yyyy-MM-dd")
        return dateFormat.parse(holidayDate)
    }
}
