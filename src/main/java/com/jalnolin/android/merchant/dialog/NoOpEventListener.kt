package com.jalnolin.android.merchant.dialog

/**
 * Implements the button callbacks as empty bodies, so a button just dismisses without side effects;
 * subclasses override the ones they need.
 */
open class NoOpEventListener : AlertDialogButtonListener {
    override fun onPositiveClick() {}
    override fun onNegativeClick() {}
    override fun onCloseClick() {}
}
