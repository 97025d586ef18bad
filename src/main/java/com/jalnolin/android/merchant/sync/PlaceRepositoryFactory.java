/*
 * Supplies PlaceRepository instances for dependency injection from four providers: the place
 * service, app preferences, analytics tracker and variant DAO. The providers are stored untouched
 * and are resolved only in get(), once each per call, and every call yields a new repository.
 */
package com.jalnolin.android.merchant.sync;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.network.api.PlaceService;
import com.jalnolin.android.merchant.util.AppPreferences;
import com.jalnolin.android.merchant.variant.VariantDao;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds PlaceRepository, despite the class name. No provider is resolved until get().
 */
public final class PlaceRepositoryFactory implements Factory<PlaceRepository> {
    /**
     * Final and set once, so every get() draws from the same four providers.
     */
    private final Provider<PlaceService> placeServiceProvider;
    private final Provider<AppPreferences> appPreferencesProvider;
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;
    /**
     * Supplies the VariantDao, the last PlaceRepository constructor argument.
     */
    private final Provider<VariantDao> variantDaoProvider;

    /**
     * No argument is checked for null, so a null provider fails only when get() calls it.
     */
    public PlaceRepositoryFactory(
            Provider<PlaceService> placeServiceProvider,
            Provider<AppPreferences> appPreferencesProvider,
            Provider<AnalyticsTracker> analyticsTrackerProvider,
            Provider<VariantDao> variantDaoProvider
    ) {
        this.placeServiceProvider = placeServiceProvider;
        this.appPreferencesProvider = appPreferencesProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
        this.variantDaoProvider = variantDaoProvider;
    }

    public static PlaceRepositoryFactory create(
            Provider<PlaceService> placeServiceProvider,
            Provider<AppPreferences> appPreferencesProvider,
            Provider<AnalyticsTracker> analyticsTrackerProvider,
            Provider<VariantDao> variantDaoProvider
    ) {
        // Argument order must match the constructor, since every parameter is a Provider and a
        // swap of two of the same type would still compile.
        return new PlaceRepositoryFactory(placeServiceProvider, appPreferencesProvider, analyticsTrackerProvider,
                                  variantDaoProvider
        );
    }

    @Override
    public PlaceRepository get() {
        // Each call builds a new PlaceRepository and pulls from all four providers. The order must
        // match PlaceRepository's constructor.
        return new PlaceRepository(
                placeServiceProvider.get(),
                appPreferencesProvider.get(),
                analyticsTrackerProvider.get(),
                variantDaoProvider.get()
        );
    }
}
