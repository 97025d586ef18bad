/*
 * Assigns a LocationTrackingManager straight into the receiver's field, overwriting any earlier
 * value.
 */
package com.jalnolin.android.merchant.location;

public final class LocationInjector {
    public static void injectLocationTrackingManager(LocationUpdatesReceiver receiver, LocationTrackingManager locationTrackingManager){
        receiver.locationTrackingManager = locationTrackingManager;
    }
}
