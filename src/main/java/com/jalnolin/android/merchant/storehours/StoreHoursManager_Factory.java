/*
 * Dagger factory for StoreHoursManager. It stores a StoreHoursRepo provider and an
 * AnalyticsTracker provider and calls them only in get.
 */
package com.jalnolin.android.merchant.storehours;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.network.api.StoreHoursRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new StoreHoursManager, fetching the repo and tracker from their providers in
 * constructor order.
 */
public final class StoreHoursManager_Factory implements Factory<StoreHoursManager> {
    private final Provider<StoreHoursRepo> repositoryProvider;
    private final Provider<AnalyticsTracker> trackerProvider;

    public StoreHoursManager_Factory(Provider<StoreHoursRepo> repositoryProvider, Provider<AnalyticsTracker> trackerProvider) {
        this.repositoryProvider = repositoryProvider;
        this.trackerProvider = trackerProvider;
    }

    public static StoreHoursManager_Factory create(Provider<StoreHoursRepo> repositoryProvider, Provider<AnalyticsTracker> trackerProvider) {
        return new StoreHoursManager_Factory(repositoryProvider, trackerProvider);
    }

    @Override
    public StoreHoursManager get() {
        // The providers are called in argument order, repository first, and again on every get.
        // Whether instances are shared depends only on what the providers return.
        return new StoreHoursManager(repositoryProvider.get(), trackerProvider.get());
    }
}
