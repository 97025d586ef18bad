/*
 * Signs the user out and wipes local state, and also runs printer discovery for a chosen printer.
 * logout asks LogoutManager to end the session only when AppPreferences reports a logged-in user.
 * Either way it ends in clearLocalData, which resets caches, shuts down job syncing, clears the
 * printer and restarts the app at onboarding in a fresh task. The dependency fields are filled
 * through the application component in the constructor.
 */
package com.jalnolin.android.merchant.login;

import android.content.Context;
import android.content.Intent;

import com.jalnolin.android.merchant.MerchantApplication;
import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.analytics.CrashReporter;
import com.jalnolin.android.merchant.completed.CompletedJobStore;
import com.jalnolin.android.merchant.issues.IssueRepository;
import com.jalnolin.android.merchant.jobs.throttle.ThrottleRepository;
import com.jalnolin.android.merchant.network2.ResponseObserver;
import com.jalnolin.android.merchant.notification.NotificationController;
import com.jalnolin.android.merchant.onboard.OnBoardActivity;
import com.jalnolin.android.merchant.printer.PrinterManager;
import com.jalnolin.android.merchant.printer.PrinterPreferences;
import com.jalnolin.android.merchant.printers.Printer;
import com.jalnolin.android.merchant.printers.PrinterBrand;
import com.jalnolin.android.merchant.printers.PrinterConfig;
import com.jalnolin.android.merchant.printers.PrinterDiscoveryListener;
import com.jalnolin.android.merchant.promos.PromotionRepository;
import com.jalnolin.android.merchant.service.model.error.NetworkError;
import com.jalnolin.android.merchant.storemenu.StoreMenuRepository;
import com.jalnolin.android.merchant.storesettings.injection.PrepTimeRepository;
import com.jalnolin.android.merchant.sync.JobSyncHeartbeatService;
import com.jalnolin.android.merchant.sync.JobSyncManager;
import com.jalnolin.android.merchant.sync.JobSyncStarterService;
import com.jalnolin.android.merchant.sync.PlaceRepository;
import com.jalnolin.android.merchant.util.AppPreferences;

import java.util.concurrent.Callable;

public class LoginManager {

    private final Context context;
    AnalyticsTracker analyticsTracker;
    LogoutManager remoteSync;
    CompletedJobStore completedOrders;
    ThrottleRepository jobsManager;
    IssueRepository scheduledTasks;
    CrashReporter errorLogger;
    NotificationController notificationController;
    AppPreferences serverConfig;
    PromotionRepository promosManager;
    PrinterManager printerSession;
    PrinterPreferences printerManager;
    JobSyncManager syncRunner;
    PlaceRepository syncCoordinator;
    PrepTimeRepository storeSettingsManager;
    StoreMenuRepository storeMenuManager;

    /**
     * LoginManager constructor using global {@link com.jalnolin.android.merchant.MerchantApplication} object.
     * @param context App context {@link Context}
     */
    public LoginManager(Context context) {
        // Injection goes through the application context, but the passed context is kept and later
        // used to start services and activities.
        MerchantApplication app = (MerchantApplication) context.getApplicationContext();
        app.getAppComponent().inject(this);
        this.context = context;
    }

    private void clearLocalData() {

        // Stored data and caches are cleared and sync is shut down first. Session caches are
        // cleared near the end, and onboarding starts last, so the screen changes only after
        // cleanup has run.
        notificationController.reset();
        completedOrders.clearJobs();
        jobsManager.clearThrottleStatus();
        scheduledTasks.clearCache();
        storeMenuManager.invalidateCache();
        // cancel / clear jobs
        syncRunner.shutdown(context);

        // clear any residual stuff in the printer section
        printerSession.setPrinter(null);
        storeSettingsManager.clearCache();
        // Starts the heartbeat service with the LOGIN action string, then cancels the jobs
        // scheduled by the starter service.
        JobSyncHeartbeatService.startAction(context.getApplicationContext(), "com.jalnolin.android.merchant.LOGIN");
        JobSyncStarterService.cancelJobs(context);
        clearSessionCaches();
        // send out of app
        goToOnboarding();
    }

    private void goToOnboarding() {
        Intent intent = OnBoardActivity.Companion.createIntent(context);
        // NEW_TASK lets a non-Activity context start the activity. Together with CLEAR_TASK, it
        // removes the existing activity stack, so back cannot return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public void clearSessionCaches() {
        // Clears promotions, user data in AppPreferences, the place cache and the crash reporter's
        // place context. It is public, and it also runs as one step of clearLocalData.
        promosManager.clearCache();
        serverConfig.clearUserData();
        syncCoordinator.clearCache();
        errorLogger.clearPlaceContext();
    }

    /**
     * Makes the logout request when logged in, then clears the local data
     * whether the request succeeds or fails.
     */
    public void logout(final String email) {
        // When not logged in, no request is made and local data is cleared right away.
        if (!serverConfig.isLoggedIn()) {
            clearLocalData();
            return;
        }
        // Both callbacks end in clearLocalData, so local data is wiped even when the server call
        // fails; only the analytics event differs. email is used only for trackSignOut.
        remoteSync.logout(
                new ResponseObserver<Boolean>() {
                    @Override
                    public void onNetworkError(NetworkError error) {
                        analyticsTracker.trackSignOutFailed(error.getCode(), error.getMessage());
                        clearLocalData();
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        analyticsTracker.trackSignOut(email);
                        clearLocalData();
                    }
                }
        );
    }

    /**
     * @param brand the printer brand to be discovered {@link PrinterBrand}
     * @param printerToDiscover the printer to match {@link Printer} with our discovered printer
     * @param callback to be executed when discovery is completed {@link Callable}
     */
    public void discoverPrinter(final PrinterBrand brand, final Printer printerToDiscover, final Callable callback) {
        PrinterDiscoveryListener listener =  new PrinterDiscoveryListener() {
            @Override
            public void onPrinterDiscovered(Printer printer) {
                // Discovery may report several printers, and only one equal to printerToDiscover
                // is selected. Its reconnect config from PrinterPreferences is copied to the
                // session only when it is not null.
                if (printer.equals(printerToDiscover)) {
                    printerSession.setPrinter(printerToDiscover);
                    PrinterConfig printerConfig = printerManager.getReconnectConfig();
                    if (printerConfig != null) {
                        printerSession.saveReconnectConfig(printerConfig);
                    }
                    try {
                        // On a match the callback runs here and again in onDiscoveryCompleted, so
                        // it can run twice. Any exception it throws is recorded, not rethrown.
                        callback.call();
                    } catch (Exception e) {
                        CrashReporter.recordException(e);
                    }
                }
            }

            @Override
            public void onDiscoveryCompleted() {
                try {
                    // Runs whether or not a match was found, so the caller is notified that
                    // discovery ended even when no printer matched.
                    callback.call();
                } catch (Exception e) {
                    CrashReporter.recordException(e);
                }
            }
        };
        printerSession.startDiscovery(brand, listener);
    }
}
