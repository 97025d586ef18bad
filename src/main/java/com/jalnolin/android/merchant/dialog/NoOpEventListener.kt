package com.jalnolin.android.merchant.dialog

/**
 * Implements both button callbacks as empty bodies, so either button just dismisses without side
 * effects.
 */
class NoOpEventListener : AlertDialogButtonListener {
    override fun onNegativeClick() {}
    override fun onCloseClick() {}
}
