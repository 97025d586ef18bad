/*
 * Holds millisecond durations computed once when the object initializes. JITTER_OFFSET is drawn
 * once per process, so it stays fixed for the process lifetime (window 34000 ms, sync 900000 ms).
 */
package com.jalnolin.android.merchant.util

import java.util.Random
import java.util.concurrent.TimeUnit

object TimeConstants {
    @JvmField
    val JITTER_WINDOW = TimeUnit.SECONDS.toMillis(34)

    @JvmField
    val SYNC_INTERVAL = TimeUnit.MINUTES.toMillis(15)

    /**
     * Random offset in milliseconds, strictly between -JITTER_WINDOW and JITTER_WINDOW.
     */
    @JvmField
    val JITTER_OFFSET = Random().nextLong() % JITTER_WINDOW

    @JvmField
    val ONE_SECOND = TimeUnit.SECONDS.toMillis(1)

    @JvmField
    val RETRY_DELAY = TimeUnit.SECONDS.toMillis(3)

    @JvmField
    val SHORT_INTERVAL = TimeUnit.MINUTES.toMillis(4)

    @JvmField
    val LONG_INTERVAL = TimeUnit.MINUTES.toMillis(6)
}
