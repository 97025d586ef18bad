/*
 * Declares a single no-argument dispatch operation for implementations to provide.
 */
package com.jalnolin.android.merchant.notification

interface NotificationDispatcher {

    fun dispatch()
}
