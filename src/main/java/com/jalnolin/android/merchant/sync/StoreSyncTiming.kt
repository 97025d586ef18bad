/*
 * Pairs a sync interval in milliseconds with an optional required hour of day.
 */
package com.jalnolin.android.merchant.sync

data class StoreSyncTiming(
        val interval: Long,
        val hourOfDay: Int? = null
)
