/*
 * Lists the screens of the curbside handoff dialog in order; UNSUPPORTED means no screen.
 */
package com.jalnolin.android.merchant.storesettings

enum class CurbsideViewState {
    CURBSIDE_OPTIONS,
    CURBSIDE_INSTRUCTIONS_OPTIONS,
    CURBSIDE_EDIT_INSTRUCTIONS,
    UNSUPPORTED
}
