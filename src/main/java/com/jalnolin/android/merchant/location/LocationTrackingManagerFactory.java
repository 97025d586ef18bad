/*
 * A Dagger factory for LocationTrackingManager. The constructor or create() stores providers for
 * the Google Play services fused location client, the app preferences and the analytics tracker.
 * get() resolves them, in that order, into the manager's constructor arguments.
 */
package com.jalnolin.android.merchant.location;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.util.AppPreferences;

/**
 * Factory for LocationTrackingManager that holds its three dependencies unresolved.
 */
public final class LocationTrackingManagerFactory implements dagger.internal.Factory<LocationTrackingManager> {
    /**
     * The fused location client is requested only when get() runs, not when the factory is built.
     */
    private final javax.inject.Provider<com.google.android.gms.location.FusedLocationProviderClient> fusedLocationClientProvider;
    private final javax.inject.Provider<AppPreferences> serverConfigProvider;
    private final javax.inject.Provider<AnalyticsTracker> analyticsProvider;

    /**
     * No argument is checked; a null provider fails only at get().
     */
    public LocationTrackingManagerFactory(javax.inject.Provider<com.google.android.gms.location.FusedLocationProviderClient> fusedLocationClientProvider, javax.inject.Provider<AppPreferences> serverConfigProvider, javax.inject.Provider<AnalyticsTracker> analyticsProvider) {

        this.fusedLocationClientProvider = fusedLocationClientProvider;
        this.serverConfigProvider = serverConfigProvider;
        this.analyticsProvider = analyticsProvider;
    }

    /**
     * Gives the same result as the constructor, for callers that use a static factory method.
     */
    public static LocationTrackingManagerFactory create(javax.inject.Provider<com.google.android.gms.location.FusedLocationProviderClient> fusedLocationClientProvider, javax.inject.Provider<AppPreferences> serverConfigProvider, javax.inject.Provider<AnalyticsTracker> analyticsProvider) {
        return new LocationTrackingManagerFactory(fusedLocationClientProvider, serverConfigProvider, analyticsProvider);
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
