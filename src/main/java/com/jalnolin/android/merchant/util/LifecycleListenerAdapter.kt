package com.jalnolin.android.merchant.util

import com.jalnolin.android.merchant.dialog.AlertDialogButtonListener

/**
 * No-op defaults, so subclasses override only the callbacks they need.
 */
open class LifecycleListenerAdapter: AlertDialogButtonListener {
    override fun onCloseClick() {
        // Closed or cancelled button click
    }

    override fun onPositiveClick() {
        // Confirmed button click
    }

    override fun onNegativeClick() {
        // Negative button click
    }
}
