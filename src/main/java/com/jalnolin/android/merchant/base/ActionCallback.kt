/*
 * Declares a single no-argument, no-result callback, invoked through onAction.
 */
package com.jalnolin.android.merchant.base

interface ActionCallback {
    fun onAction()
}
