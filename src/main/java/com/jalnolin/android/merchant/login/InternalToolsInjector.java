/*
 * Assigns each of InternalToolsActivity's four package-private dependencies, one static method per
 * field. Each call overwrites the field, so the last value passed wins, and the activity uses
 * these fields from its inject call in onCreate onward.
 */
package com.jalnolin.android.merchant.login;

import com.jalnolin.android.merchant.printer.PrinterPreferences;
import com.jalnolin.android.merchant.updates.UpdateConfigRepository;
import com.jalnolin.android.merchant.util.AppPreferences;

public final class InternalToolsInjector {
    public static void injectUpdateChecker(InternalToolsActivity activity, UpdateConfigRepository updateChecker) {
        activity.updateChecker = updateChecker;
    }

    public static void injectServerConfig(InternalToolsActivity activity, AppPreferences serverConfig) {
        activity.serverConfig = serverConfig;
    }

    public static void injectPrinterManager(InternalToolsActivity activity, PrinterPreferences printerManager) {
        activity.printerManager = printerManager;
    }

    public static void injectLoginManager(InternalToolsActivity activity, LoginManager loginManager) {
        activity.loginManager = loginManager;
    }

}
