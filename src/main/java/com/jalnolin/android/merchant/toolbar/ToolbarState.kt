/*
 * Toolbar display modes; isBack checks for BACK.
 */
package com.jalnolin.android.merchant.toolbar

enum class ToolbarState {
    BACK,
    HIDDEN,
    IDLE;

    companion object {
        fun isBack(state: ToolbarState) = state == BACK
    }
}
