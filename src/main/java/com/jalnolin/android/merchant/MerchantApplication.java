/*
 * Sets up the process at start. onCreate registers the activity counter, seeds base URLs on a
 * first run, calls rebuildNetworkClients, opens the variant repository and schedules jobs.
 * rebuildNetworkClients is the shared step: it feeds AppPreferences to both auth interceptors,
 * replaces appComponent with one built on a new AppModule and repoints FirebaseDatabase at the
 * backend's host and port. reloadEnvironment rewrites the URLs and then runs that same step.
 */
package com.jalnolin.android.merchant;

import android.app.Application;
import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;
import com.jalnolin.android.merchant.appcore.ApolloClientProvider;
import com.jalnolin.android.merchant.appcore.NetworkModule;
import com.jalnolin.android.merchant.battery.BatteryCheckService;
import com.jalnolin.android.merchant.datastore.AppDatabase;
import com.jalnolin.android.merchant.firebase.FirebaseRemoteConfigSyncService;
import com.jalnolin.android.merchant.sync.ForegroundCheckService;
import com.jalnolin.android.merchant.sync.JobSyncHeartbeatService;
import com.jalnolin.android.merchant.sync.StoreSyncService;
import com.jalnolin.android.merchant.util.ActivityCounter;
import com.jalnolin.android.merchant.util.AppPreferences;
import com.jalnolin.android.merchant.util.AppVersionUtils;
import com.jalnolin.android.merchant.util.EndpointUrls;
import com.jalnolin.android.merchant.variant.VariantRepository;

/**
 * The app's Application: builds AppModule and the component, counts started activities, and
 * points the network clients at the base URLs stored in AppPreferences.
 */
public class MerchantApplication extends Application {

    /**
     * Replaced, not mutated, by each rebuildNetworkClients call. It stays null until onCreate
     * reaches that call, so getAppComponent returns null before then.
     */
    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityCounter());

        AppPreferences prefs = AppPreferences.from(this);
        // A first start has no stored base URLs yet: write the environment's ones.
        if (!prefs.hasBaseUrl()) {
            EndpointUrls.applyEnvironmentUrls(prefs);
        }
        // Must follow the URL seeding above, because it reads getBaseUrl and parses it for the
        // Firebase host and port.
        rebuildNetworkClients();
        // The place's feature flags, stored as variants, reach VariantStore once this runs.
        VariantRepository.obtain(AppDatabase.getDatabase(this).getVariantDao());
        // initialize is static and is also reached through startServices, so it runs again on each
        // such call as well as on every process start.
        initialize(this);
    }

    /**
     * The component; every caller injects through this one accessor.
     */
    public MerchantComponent getAppComponent() {
        return appComponent;
    }

    public FirebaseDatabase getFirebaseDatabase() {
        return FirebaseDatabase.getInstance();
    }

    /**
     * Writes the base URLs of the chosen environment (AppPreferences.useStageEnv) and rebuilds
     * the network clients against them.
     */
    public void reloadEnvironment() {
        EndpointUrls.applyEnvironmentUrls(AppPreferences.from(this));
        rebuildNetworkClients();
    }

    /**
     * Points the shared auth interceptors (REST and catalog) at the stored base URLs and builds a new component, so
     * every Retrofit client made from now on uses them.
     */
    public void rebuildNetworkClients() {
        AppPreferences prefs = AppPreferences.from(this);
        // The interceptors come from getInstance() and INSTANCE, so this updates shared objects
        // rather than creating new ones; only the component below is rebuilt.
        NetworkModule.AuthHeaderInterceptor.getInstance().init(prefs, AppVersionUtils.getUserAgent(this));
        ApolloClientProvider.AuthHeaderInterceptor.INSTANCE.setSharedPrefs(prefs);
        appComponent = new AppComponent(new AppModule(this));
        // The feedback database is kept by the backend's host (stubs/: Firebase is not reachable here).
        android.net.Uri backend = android.net.Uri.parse(prefs.getBaseUrl());
        // Uri.getPort() returns -1 when the base URL has no explicit port, and that value is
        // passed through unchanged.
        getFirebaseDatabase().useEmulator(backend.getHost(), backend.getPort());
    }

    /**
     * Drops the jobs and the place held in memory for the previous session.
     */
    public void resetSessionState() {
        // Acts on whichever component the latest rebuildNetworkClients installed. Before onCreate
        // the field is still null, so this call would throw NullPointerException.
        appComponent.resetSessionState();
    }

    /**
     * Schedules the app's periodic background jobs.
     */
    public static void initialize(Context context) {
        ForegroundCheckService.schedule(context);
        BatteryCheckService.schedule(context);
        FirebaseRemoteConfigSyncService.schedule(context);
        StoreSyncService.startSync(context);
    }

    /**
     * Schedules the background jobs and starts the order heartbeat.
     */
    public static void startServices(Context context) {
        initialize(context);
        JobSyncHeartbeatService.startAction(context, "com.jalnolin.android.merchant.START");
    }
}
