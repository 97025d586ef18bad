/*
 * Holds the title, message and image resource IDs for one guide step; equality compares all three.
 */
package com.jalnolin.android.merchant.blocker

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class KnoxUnenrollStep(
    @StringRes val titleId: Int,
    @StringRes val msgId: Int,
    @DrawableRes val imageId: Int
)
