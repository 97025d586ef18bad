/*
 * Converts between job store categories and manifest states in both directions. The mapping is not
 * symmetric: MISSING_ITEM is never produced from a category, and any category outside the six
 * shared ones, HIDDEN included, comes back as UNKNOWN.
 */
package com.jalnolin.android.merchant.jobs.manifest

import com.jalnolin.android.merchant.jobs.JobStore.JobCategory

enum class JobManifestType {
    CANCELLED,
    CONFIRMED,
    MISSING_ITEM,
    NEW,
    ON_HOLD,
    READY,
    COMPLETED,
    UNKNOWN;

    companion object {
        /**
         * Six categories map by name; every other category yields UNKNOWN.
         */
        fun fromJobCategory(jobCategory: JobCategory): JobManifestType {
            return when(jobCategory) {
                JobCategory.CANCELLED -> CANCELLED
                JobCategory.CONFIRMED -> CONFIRMED
                JobCategory.NEW -> NEW
                JobCategory.ON_HOLD -> ON_HOLD
                JobCategory.READY -> READY
                JobCategory.COMPLETED -> COMPLETED
                else -> UNKNOWN
            }
        }

        /**
         * Example: MISSING_ITEM gives HIDDEN, which fromJobCategory turns into UNKNOWN, so that
         * value does not survive a round trip.
         */
        fun toJobCategory(manifestType: JobManifestType): JobCategory {
            return when(manifestType) {
                CANCELLED -> JobCategory.CANCELLED
                CONFIRMED -> JobCategory.CONFIRMED
                NEW -> JobCategory.NEW
                ON_HOLD -> JobCategory.ON_HOLD
                READY -> JobCategory.READY
                COMPLETED -> JobCategory.COMPLETED
                else -> JobCategory.HIDDEN
            }
        }
    }
}
