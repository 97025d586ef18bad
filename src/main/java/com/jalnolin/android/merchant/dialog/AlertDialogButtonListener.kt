/*
 * Callbacks for the alert dialog's close icon, positive button and negative button.
 */
package com.jalnolin.android.merchant.dialog

interface AlertDialogButtonListener {
    fun onCloseClick()
    fun onPositiveClick()
    fun onNegativeClick()
}
