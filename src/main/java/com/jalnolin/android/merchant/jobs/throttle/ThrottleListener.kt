/*
 * Callbacks through which a throttle countdown reports its ticks and its end.
 */
package com.jalnolin.android.merchant.jobs.throttle

interface ThrottleListener {

    fun onTick()

    fun onFinish()
}
