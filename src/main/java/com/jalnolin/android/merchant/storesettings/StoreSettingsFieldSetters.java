/*
 * Fills the analytics and variant repository fields of a store settings view model by direct
 * assignment, one static setter each.
 */
package com.jalnolin.android.merchant.storesettings;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.variant.VariantRepository;

public final class StoreSettingsFieldSetters {
    public static void injectAnalyticsLogWrapper(StoreSettingsViewModel storeSettingsViewModel, AnalyticsTracker analyticsTracker) {
        storeSettingsViewModel.analyticsLogWrapper = analyticsTracker;
    }

    /**
     * Independent of the analytics setter: either order works, and neither touches the other's
     * field.
     */
    public static void injectVariantRepository(StoreSettingsViewModel storeSettingsViewModel, VariantRepository variantRepository) {
        storeSettingsViewModel.variantRepository = variantRepository;
    }
}
