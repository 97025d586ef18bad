/*
 * Gives manifest view holders one standard padding size, read once from resources, and a helper
 * that multiplies it.
 */
package com.jalnolin.android.merchant.jobs.manifest.issues

import android.view.View
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.BaseViewHolder

/**
 * Base viewholder for manifest items, providing standard padding helpers
 */
abstract class ManifestBaseViewHolder(view: View) : BaseViewHolder(view) {
    val standardPadding = view.resources.getDimensionPixelSize(R.dimen.content_standard_padding)

    /**
     * Adds standardPadding once per step of 1..count, so count 3 gives three times
     * standardPadding, and 0 or a negative count gives 0.
     */
    fun paddingForCount(count: Int): Int {
        var padding = 0
        for (space in 1..count) {
            padding += standardPadding
        }
        return padding
    }
}
