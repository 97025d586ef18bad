/*
 * Six static setters fill OnBoardViewModel's dependency fields: crash reporter, job sync manager,
 * location tracker, country information holder, on-board repository and printer preferences. Each
 * assigns one field as given, with no null check, so the order among them does not matter.
 */
package com.jalnolin.android.merchant.onboard;

import com.jalnolin.android.merchant.analytics.CrashReporter;
import com.jalnolin.android.merchant.datastore.CountryInformationHolder;
import com.jalnolin.android.merchant.location.LocationTrackingManager;
import com.jalnolin.android.merchant.printer.PrinterPreferences;
import com.jalnolin.android.merchant.sync.JobSyncManager;

public final class OnBoardInjector {
    /**
     * crashlyticsLogger holds a CrashReporter.
     */
    public static void injectCrashlyticsLogger(OnBoardViewModel target, CrashReporter crashlyticsLogger) {
        target.crashlyticsLogger = crashlyticsLogger;
    }

    public static void injectJobSyncManager(OnBoardViewModel target, JobSyncManager jobSyncManager) {
        target.jobSyncManager = jobSyncManager;
    }

    public static void injectLocationTrackingManager(OnBoardViewModel target, LocationTrackingManager locationTrackingManager) {
        target.locationTrackingManager = locationTrackingManager;
    }

    /**
     * The field is named merchantAppData but holds a CountryInformationHolder.
     */
    public static void injectMerchantAppData(OnBoardViewModel target, CountryInformationHolder merchantAppData) {
        target.merchantAppData = merchantAppData;
    }

    /**
     * onBoardManager holds an OnBoardRepository, the same type OnBoardStatusServiceInjector sets
     * on the service.
     */
    public static void injectOnBoardManager(OnBoardViewModel target, OnBoardRepository onBoardManager) {
        target.onBoardManager = onBoardManager;
    }

    public static void injectPrinterPrefs(OnBoardViewModel target, PrinterPreferences printerPrefs) {
        target.printerPrefs = printerPrefs;
    }

}
