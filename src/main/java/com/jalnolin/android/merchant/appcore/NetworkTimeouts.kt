/*
 * Shared HTTP timeouts in milliseconds: 10 000 for connecting, 15 000 for reading.
 */
@file:JvmName("NetworkTimeouts")

package com.jalnolin.android.merchant.appcore

import java.util.concurrent.TimeUnit

val connectTimeoutMillis: Long = TimeUnit.SECONDS.toMillis(10)

val readTimeoutMillis: Long = TimeUnit.SECONDS.toMillis(15)
