/*
 * Supplies DeviceInfoReporter instances for dependency injection from five providers: the
 * application, app preferences, printer manager, device info API and analytics tracker. The
 * constructor and create() only store the providers. get() resolves each one once per call, in
 * constructor order, and builds a new reporter, so nothing is shared between calls unless a scope
 * is applied outside this factory.
 */
package com.jalnolin.android.merchant.sync;

import android.app.Application;

import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.network.api.DeviceInfoApi;
import com.jalnolin.android.merchant.printer.PrinterManager;
import com.jalnolin.android.merchant.util.AppPreferences;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds DeviceInfoReporter, despite the class name. No provider is resolved until get().
 */
public final class DeviceInfoReporterFactory implements Factory<DeviceInfoReporter> {
    /**
     * All five providers are final and set once, so a factory instance always builds from the same
     * sources.
     */
    private final Provider<Application> applicationProvider;
    private final Provider<AppPreferences> appPreferencesProvider;
    private final Provider<PrinterManager> printerManagerProvider;
    private final Provider<DeviceInfoApi> deviceInfoApiProvider;
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    /**
     * No argument is checked for null. A null provider shows up only as an exception when get()
     * calls it.
     */
    public DeviceInfoReporterFactory(
            Provider<Application> applicationProvider,
            Provider<AppPreferences> appPreferencesProvider,
            Provider<PrinterManager> printerManagerProvider,
            Provider<DeviceInfoApi> deviceInfoApiProvider,
            Provider<AnalyticsTracker> analyticsTrackerProvider
    ) {
        this.applicationProvider = applicationProvider;
        this.appPreferencesProvider = appPreferencesProvider;
        this.printerManagerProvider = printerManagerProvider;
        this.deviceInfoApiProvider = deviceInfoApiProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    public static DeviceInfoReporterFactory create(
            Provider<Application> applicationProvider,
            Provider<AppPreferences> appPreferencesProvider,
            Provider<PrinterManager> printerManagerProvider,
            Provider<DeviceInfoApi> deviceInfoApiProvider,
            Provider<AnalyticsTracker> analyticsTrackerProvider
    ) {
        // Argument order must match the constructor's five providers.
        return new DeviceInfoReporterFactory(applicationProvider, appPreferencesProvider, printerManagerProvider,
                                    deviceInfoApiProvider, analyticsTrackerProvider
        );
    }

    @Override
    public DeviceInfoReporter get() {
        // Each call builds a new reporter and pulls from all five providers. The order must match
        // DeviceInfoReporter's constructor.
        return new DeviceInfoReporter(
                applicationProvider.get(),
                appPreferencesProvider.get(),
                printerManagerProvider.get(),
                deviceInfoApiProvider.get(),
                analyticsTrackerProvider.get());
    }
}
