package com.jalnolin.android.merchant.toolbar

interface ToolbarListener {
    /**
     * Called by Toolbar navigation icon when it's clicked.
     */
    fun onNavigationIconClicked()
}
