/*
 * Callbacks a special hours dialog invokes on its implementer to leave a step; the back call
 * carries the date as a plain string.
 */
package com.jalnolin.android.merchant.storehours.specialhours

/**
 * Navigation shared by the special hours dialogs: close the date step, close the update step, or
 * go back from the time step to the date step for the given date (yyyy-MM-dd).
 */
interface HoursListener {
    fun onDismissClicked()
    fun dismiss()
    fun onBackToDateSelection(date: String)
}
