package com.jalnolin.android.merchant.toolbar

enum class ToolbarState {
    BACK,
    HIDDEN,
    IDLE;

    companion object {
        /**
         * Only BACK gives true. HIDDEN and IDLE both give false.
         */
        fun isBack(state: ToolbarState) = state == BACK
        /**
         * Whether the toolbar keeps its own indicator over a screen's overlay view (the store
         * menu's tab toggle): only in BACK. Otherwise the overlay view takes the indicator's place.
         */
        fun allowsOverlay(state: ToolbarState) = state == BACK
    }
}
