package com.jalnolin.android.merchant.storehours.dialogs

import com.jalnolin.android.merchant.base.models.hours.RegularHoursWrapper

/**
 * Receives the hours being replaced and their replacements together in one call.
 */
interface HoursSubmitListener {

    /**
     * Callback for hours submission from review
     */
    fun onSubmit(currentHours: List<RegularHoursWrapper>, newHours: List<RegularHoursWrapper>)

}
