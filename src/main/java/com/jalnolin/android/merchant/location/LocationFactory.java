package com.jalnolin.android.merchant.location;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.util.AppPreferences;

/**
 * Factory for LocationTrackingManager that holds its three dependencies unresolved.
 */
public final class LocationFactory implements e.a.b_2<LocationTrackingManager> {
    private final h.a.a<com.google.android.gms.location.b_2> fusedLocationClientProvider;
    private final h.a.a<AppPreferences> serverConfigProvider;
    private final h.a.a<AnalyticsTracker> analyticsProvider;

    public LocationFactory(h.a.a<com.google.android.gms.location.b_2> fusedLocationClientProvider, h.a.a<AppPreferences> serverConfigProvider, h.a.a<AnalyticsTracker> analyticsProvider) {

        this.fusedLocationClientProvider = fusedLocationClientProvider;
        this.serverConfigProvider = serverConfigProvider;
        this.analyticsProvider = analyticsProvider;
    }

    public static LocationFactory create(h.a.a<com.google.android.gms.location.b_2> fusedLocationClientProvider, h.a.a<AppPreferences> serverConfigProvider, h.a.a<AnalyticsTracker> analyticsProvider) {
        return new LocationFactory(fusedLocationClientProvider, serverConfigProvider, analyticsProvider);
    }

    /**
     * Every call builds a new LocationTrackingManager and calls get() on each dependency at that
     * moment, so nothing is shared between calls.
     */
    @Override
    public LocationTrackingManager get() {
        return new LocationTrackingManager(fusedLocationClientProvider.get(), serverConfigProvider.get(), analyticsProvider.get());
    }
}
