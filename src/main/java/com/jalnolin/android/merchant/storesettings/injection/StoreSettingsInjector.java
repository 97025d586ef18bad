/*
 * Static setters that write a PrepTimeViewModel's analytics, place and prep-time dependencies
 * straight into its fields, with no checks, so a null argument is stored as null.
 */
package com.jalnolin.android.merchant.storesettings.injection;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.sync.PlaceRepository;

public final class StoreSettingsInjector {
    public static void injectAnalyticsLogWrapper(PrepTimeViewModel prepTimeViewModel, AnalyticsTracker jobUpdates) {
        // The argument named jobUpdates lands in analyticsLogWrapper.
        prepTimeViewModel.analyticsLogWrapper = jobUpdates;
    }

    public static void injectPlaceManager(PrepTimeViewModel prepTimeViewModel, PlaceRepository placeManager) {
        prepTimeViewModel.placeManager = placeManager;
    }

    public static void injectPrepTimeManager(PrepTimeViewModel prepTimeViewModel, PrepTimeRepository prepTimeManager) {
        prepTimeViewModel.prepTimeManager = prepTimeManager;
    }
}
