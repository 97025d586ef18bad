/*
 * Stores the given monitor straight into the receiver's field, replacing any earlier value.
 */
package com.jalnolin.android.merchant.battery;

public final class BatteryListenerInjector {
    public static void injectBatteryNotificationManager(BatteryReceiver receiver, BatteryMonitor monitor) {
        receiver.batteryNotificationManager = monitor;
    }
}
