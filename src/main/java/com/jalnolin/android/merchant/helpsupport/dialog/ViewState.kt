/*
 * Names the panels the help dialog can show, plus UNSUPPORTED for an empty stack.
 */
package com.jalnolin.android.merchant.helpsupport.dialog

enum class ViewState {
    SUPPORT_OPTIONS,
    LIVE_SUPPORT,
    FEEDBACK,
    UNSUPPORTED
}
