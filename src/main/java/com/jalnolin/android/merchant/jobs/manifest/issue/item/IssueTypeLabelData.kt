/*
 * Holds what an issue label displays: text, an optional background, and a drawable resource with
 * its tint color; both ids default to -1.
 */
package com.jalnolin.android.merchant.jobs.manifest.issue.item

import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

data class IssueTypeLabelData (
    val text: CharSequence,
    val background: Drawable? = null,
    @DrawableRes
    val drawableResId: Int = -1,
    @ColorRes
    val drawableTint: Int = -1
)
