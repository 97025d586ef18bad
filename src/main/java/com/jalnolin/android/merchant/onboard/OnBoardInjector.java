package com.jalnolin.android.merchant.onboard;

import com.jalnolin.android.merchant.analytics.CrashReporter;
import com.jalnolin.android.merchant.datastore.CountryInformationHolder;
import com.jalnolin.android.merchant.location.LocationTrackingManager;
import com.jalnolin.android.merchant.printer.PrinterPreferences;
import com.jalnolin.android.merchant.sync.JobSyncManager;

/**
 * Six independent setters for OnBoardViewModel fields, each storing its argument as passed, null
 * included. Call order does not matter because none reads another field.
 */
public final class OnBoardInjector {
    public static void injectPreferences(OnBoardViewModel target, CrashReporter crashlyticsLogger) {
        target.crashlyticsLogger = crashlyticsLogger;
    }

    public static void injectSyncScheduler(OnBoardViewModel target, JobSyncManager jobSyncManager) {
        target.jobSyncManager = jobSyncManager;
    }

    public static void injectLocationTracker(OnBoardViewModel target, LocationTrackingManager locationTrackingManager) {
        target.locationTrackingManager = locationTrackingManager;
    }

    public static void injectDataStore(OnBoardViewModel target, CountryInformationHolder merchantAppData) {
        target.merchantAppData = merchantAppData;
    }

    public static void injectStatusManager(OnBoardViewModel target, OnBoardRepository onBoardManager) {
        target.onBoardManager = onBoardManager;
    }

    public static void injectPrinterManager(OnBoardViewModel target, PrinterPreferences printerPrefs) {
        target.printerPrefs = printerPrefs;
    }

}
