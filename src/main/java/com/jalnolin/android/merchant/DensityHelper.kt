/*
 * Rewrites an activity's display metrics in place, snapping densityDpi to a standard bucket near
 * the larger physical dpi unless densityDpi is already below that dpi and the smallest side is not
 * over 500 px at under 500 dp; density and scaledDensity then follow.
 */
package com.jalnolin.android.merchant

import android.app.Activity

class DensityHelper {
    companion object {
        /**
         * Picks the standard density bucket for the given dpi, or the default when none fits.
         */
        private fun findDensityBucket(dpi: Int, defaultDensity: Int): Int {
            val buckets = listOf(120, 160, 240, 320, 480, 640)
            for (index in 1 until buckets.size) {
                val lower = buckets[index - 1]
                val upper = buckets[index]
                // A dpi snaps down to lower unless it is at least 75% of the way to upper, when
                // the next pair returns it: for 300, 60 is not under 60, so (320, 480) returns
                // 320; dpi 600 or more gets the default.
                if (dpi <= upper &&
                        (dpi - lower) < (upper - lower) * 0.75f) {
                    return lower
                }
            }
            return defaultDensity
        }

        fun scaleDisplay(activity: Activity) {
            val resources = activity.resources
            val displayMetrics = resources.displayMetrics
            val density = displayMetrics.density
            val scaledDensity = displayMetrics.scaledDensity
            val dpiLarger = Math.max(displayMetrics.xdpi, displayMetrics.ydpi).toInt()
            val smallestWidthPixels = Math.min(displayMetrics.widthPixels,
                                               displayMetrics.heightPixels)
            val smallestWidthDp = smallestWidthPixels * 160 / displayMetrics.densityDpi
            if (displayMetrics.densityDpi < dpiLarger
                    && !(smallestWidthDp + 1 <= 500
                    && smallestWidthPixels > 500)) {
                // no adjustment necessary
            } else {
                displayMetrics.densityDpi = findDensityBucket(dpiLarger, displayMetrics.densityDpi)
                displayMetrics.density = (displayMetrics.densityDpi) / 160.0f
                // Keeps the font scale: the old scaledDensity to density ratio times the new
                // density.
                displayMetrics.scaledDensity = scaledDensity * 1.0f / density * displayMetrics.density
            }

            activity.resources.displayMetrics.setTo(displayMetrics)
        }
    }
}
