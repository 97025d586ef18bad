package com.jalnolin.android.merchant.util

import android.util.Pair
import com.jalnolin.android.merchant.analytics.CrashReporter
import java.util.concurrent.locks.ReentrantLock

/**
 * Utility class for creating time based expirations and references to whatever it is you're caching
 */
object ExpiringCache {

    /**
     * Utility for getting a tuple of value and expiration data.
     * Timestamp is generated based on the current time plus value of
     * cacheThreshold
     */
    fun <T> withExpiry(cacheThreshold: Long, value: T): Pair<Long, T> {
        // For example, cacheThreshold 60000 at time T expires at T + 60000. A huge threshold can
        // overflow to a negative time and never be valid.
        return Pair.create(System.currentTimeMillis() + cacheThreshold, value)
    }

    /**
     * Utility func for getting whether an expiring cache entry is still valid at the given time
     */
    fun <T> isValidAt(pair: Pair<Long, T>?, now: Long = System.currentTimeMillis()): Boolean {
        // A null pair maps to Long.MIN_VALUE, so it is never valid. The comparison is strict, so
        // an entry is already invalid at its exact expiry time.
        val expiration = pair?.first ?: Long.MIN_VALUE
        return expiration > now
    }

    /**
     * Utility function for any work that needs to be lock guarded
     */
    fun runLocked(lock: ReentrantLock, work: () -> Unit) {
        lock.lock()
        try {
            work()
        } catch (e: Exception) {
            CrashReporter.recordException(e)
        } finally {
            lock.unlock()
        }
    }
}
