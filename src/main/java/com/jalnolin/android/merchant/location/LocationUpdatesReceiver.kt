/*
 * Handles the location broadcasts that LocationTrackingManager requests through its pending
 * intent, and caches the newest fix through updateLastLocation. Injection runs at the start of
 * every onReceive, so locationTrackingManager is set before it is used.
 */
package com.jalnolin.android.merchant.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.location.LocationResult
import com.jalnolin.android.merchant.MerchantApplication
import javax.inject.Inject

class LocationUpdatesReceiver : BroadcastReceiver() {

  @Inject
  lateinit var locationTrackingManager: LocationTrackingManager

  companion object {
    private val TAG = LocationUpdatesReceiver::class.java.simpleName
  }

  override fun onReceive(context: Context, intent: Intent?) {
    (context.applicationContext as MerchantApplication).appComponent.inject(this)

    intent?.action?.let { action ->
      Log.d(TAG, "Received location update action: $action")
      when (action) {
        // An intent that carries no location result yields null and is skipped, and any other
        // action is ignored.
        LocationTrackingManager.ACTION_PROCESS_UPDATES -> LocationResult.extractResult(intent)?.let {
          val lastLocation = it.lastLocation
          if (lastLocation != null) {
            Log.d(TAG, "Sending location process request: $lastLocation")
            locationTrackingManager.updateLastLocation(context, lastLocation)
          }
        }
        else -> Unit
      }
    }
  }
}
