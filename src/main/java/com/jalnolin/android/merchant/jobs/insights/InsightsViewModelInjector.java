/*
 * Assigns each injected dependency of InsightsViewModel from outside the class, one static setter
 * per field. The setters only store the given object on the target; they reach the package-private
 * fields because the class sits in the same package. The view model's constructor triggers
 * injection, so all nine fields have to be set before any of its request methods run.
 */
package com.jalnolin.android.merchant.jobs.insights;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.foodfight.FoodFightRepository;
import com.jalnolin.android.merchant.appcore.ExperimentRepository;
import com.jalnolin.android.merchant.network.api.AuthRepository;
import com.jalnolin.android.merchant.storehours.StoreHoursManager;
import com.jalnolin.android.merchant.storesettings.injection.PrepTimeRepository;
import com.jalnolin.android.merchant.sync.PlaceRepository;
import com.jalnolin.android.merchant.util.AppPreferences;

/**
 * Sets the injected fields of {@link com.jalnolin.android.merchant.jobs.insights.InsightsViewModel}.
 */
public final class InsightsViewModelInjector {
    /**
     * The tracker receives the pickup tap and error events from loadFoodFight.
     */
    public static void setNavigator(InsightsViewModel target,
        AnalyticsTracker navigator) {
        target.navigator = navigator;
    }

    public static void setSessionStore(InsightsViewModel target,
        AuthRepository sessionStore) {
        target.sessionStore = sessionStore;
    }

    public static void setInsightsRepository(InsightsViewModel target,
        ExperimentRepository insightsRepository) {
        target.insightsRepository = insightsRepository;
    }

    public static void setFoodFightRepository(InsightsViewModel target,
        FoodFightRepository foodFightRepository) {
        target.foodFightRepository = foodFightRepository;
    }

    public static void setInsightsDataSource(InsightsViewModel target,
        InsightsRepository insightsDataSource) {
        target.insightsDataSource = insightsDataSource;
    }

    /**
     * This repository is passed to every PlaceAuth load and is used to reload or invalidate the
     * place.
     */
    public static void setSyncManager(InsightsViewModel target, PlaceRepository syncManager) {
        target.syncManager = syncManager;
    }

    public static void setPrepTimeSettings(InsightsViewModel target,
        PrepTimeRepository prepTimeSettings) {
        target.prepTimeSettings = prepTimeSettings;
    }

    /**
     * These preferences also drive the auth retry and the prep time display window.
     */
    public static void setInsightsPrefs(InsightsViewModel target, AppPreferences insightsPrefs) {
        target.insightsPrefs = insightsPrefs;
    }

    public static void setStoreHoursRepository(InsightsViewModel target,
        StoreHoursManager storeHoursRepository) {
        target.storeHoursRepository = storeHoursRepository;
    }
}
