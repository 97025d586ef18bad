/*
 * Per-holder animator info holding whether a change should flash.
 */
package com.jalnolin.android.merchant.storemenu

import androidx.recyclerview.widget.RecyclerView

data class ItemChangeInfo (
    var shouldAnimate: Boolean = false
) : RecyclerView.ItemAnimator.ItemHolderInfo()
