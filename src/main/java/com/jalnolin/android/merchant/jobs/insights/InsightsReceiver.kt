/*
 * Forwards every received broadcast to the Listener without reading the intent, so the listener
 * learns only that one arrived.
 */
package com.jalnolin.android.merchant.jobs.insights

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class InsightsReceiver(private val receiver: Listener) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        receiver.onReceived()
    }

    interface Listener {
        fun onReceived()
    }
}
