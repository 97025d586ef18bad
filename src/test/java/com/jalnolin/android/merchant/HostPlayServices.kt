/*
 * Replaces the Play services availability check in GoogleApiAvailability with one that always
 * reports SUCCESS, so app code that requires those services runs on the host.
 */
package com.jalnolin.android.merchant

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host tablet's Google Play services, as a merchant tablet has them: asked through
 * GoogleApiAvailability whether they are present, it answers SUCCESS.
 */
@Implements(GoogleApiAvailability::class)
class HostPlayServices {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}
