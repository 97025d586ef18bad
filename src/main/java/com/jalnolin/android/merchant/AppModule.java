/*
 * Holds the recipes for the app's shared objects as package-private methods, which Dagger Factory
 * classes in this package, such as AppDatabaseFactory, call and null-check. Networking is built in
 * layers. Gson and an OkHttpClient feed NetworkModule's Retrofit builders, and Retrofit.create
 * turns a Retrofit into an API interface. Thin service or repository classes wrap those
 * interfaces, and higher managers combine them with AppPreferences. Storage follows the same
 * shape, with AppDatabase handing out each DAO. The only state kept is the constructor's
 * Application, and every other input arrives as a parameter, so the calling component decides
 * which instance each method receives.
 */
package com.jalnolin.android.merchant;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.analytics.CrashReporter;
import com.jalnolin.android.merchant.battery.BatteryMonitor;
import com.jalnolin.android.merchant.completed.CompletedJobStore;
import com.jalnolin.android.merchant.completed.CompletedJobsRepository;
import com.jalnolin.android.merchant.datastore.AppDatabase;
import com.jalnolin.android.merchant.datastore.CountryInformationHolder;
import com.jalnolin.android.merchant.datastore.StoreMenuDao;
import com.jalnolin.android.merchant.datastore.SyncDelegateTimestampDao;
import com.jalnolin.android.merchant.datastore.ThrottleStatusDao;
import com.jalnolin.android.merchant.feedback.FeedbackRepository;
import com.jalnolin.android.merchant.firebase.FirebaseAuthProvider;
import com.jalnolin.android.merchant.issues.IssueRepository;
import com.jalnolin.android.merchant.jobs.JobRepository;
import com.jalnolin.android.merchant.jobs.JobStore;
import com.jalnolin.android.merchant.jobs.insights.InsightsRepository;
import com.jalnolin.android.merchant.login.LoginManager;
import com.jalnolin.android.merchant.login.LogoutManager;
import com.jalnolin.android.merchant.appcore.ApolloClientProvider;
import com.jalnolin.android.merchant.network.CountryManager;
import com.jalnolin.android.merchant.appcore.ExperimentRepository;
import com.jalnolin.android.merchant.appcore.JobsCache;
import com.jalnolin.android.merchant.appcore.KinesisReporter;
import com.jalnolin.android.merchant.appcore.NetworkModule;
import com.jalnolin.android.merchant.api.AuthApi;
import com.jalnolin.android.merchant.api.AuthApi2;
import com.jalnolin.android.merchant.api.CountriesApi;
import com.jalnolin.android.merchant.api.DeviceApi;
import com.jalnolin.android.merchant.api.DeviceApi2;
import com.jalnolin.android.merchant.api.EventsApi;
import com.jalnolin.android.merchant.api.ExperimentsApi;
import com.jalnolin.android.merchant.api.FoodFightApi;
import com.jalnolin.android.merchant.api.HoursApi;
import com.jalnolin.android.merchant.api.IssuesApi;
import com.jalnolin.android.merchant.api.JobsApi;
import com.jalnolin.android.merchant.api.MenuApi;
import com.jalnolin.android.merchant.api.MerchantConfigApi;
import com.jalnolin.android.merchant.api.MetricsApi;
import com.jalnolin.android.merchant.api.NotificationsApi;
import com.jalnolin.android.merchant.api.PlacesApi;
import com.jalnolin.android.merchant.api.PrepTimeApi;
import com.jalnolin.android.merchant.api.PromotionsApi;
import com.jalnolin.android.merchant.network.api.AuthRepository;
import com.jalnolin.android.merchant.network.api.ClosedModeApi;
import com.jalnolin.android.merchant.network.api.CountryService;
import com.jalnolin.android.merchant.network.api.DeviceInfoApi;
import com.jalnolin.android.merchant.network.api.DeviceRegistrar;
import com.jalnolin.android.merchant.network.api.DeviceService;
import com.jalnolin.android.merchant.network.api.GraphqlApi;
import com.jalnolin.android.merchant.network.api.IssuesRepository;
import com.jalnolin.android.merchant.network.api.JobService;
import com.jalnolin.android.merchant.network.api.KinesisEventApi;
import com.jalnolin.android.merchant.network.api.MenuRepository;
import com.jalnolin.android.merchant.network.api.MetricsRepository;
import com.jalnolin.android.merchant.network.api.NotificationService;
import com.jalnolin.android.merchant.network.api.OnBoardService;
import com.jalnolin.android.merchant.network.api.PlaceService;
import com.jalnolin.android.merchant.network.api.PrepTimeRepo;
import com.jalnolin.android.merchant.network.api.PromosRepo;
import com.jalnolin.android.merchant.network.api.StoreHoursRepo;
import com.jalnolin.android.merchant.network.api.StoreMenuApi;
import com.jalnolin.android.merchant.notification.NotificationController;
import com.jalnolin.android.merchant.notification.NotificationFactory;
import com.jalnolin.android.merchant.notification.SoundPlayer;
import com.jalnolin.android.merchant.printer.PrinterManager;
import com.jalnolin.android.merchant.printer.PrinterPreferences;
import com.jalnolin.android.merchant.sync.JobSyncManager;
import com.jalnolin.android.merchant.sync.PlaceRepository;
import com.jalnolin.android.merchant.util.AppPreferences;
import com.jalnolin.android.merchant.variant.VariantDao;
import com.jalnolin.android.merchant.variant.VariantRepository;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public class AppModule {

    /**
     * Read only by getApplication; the providers below that need an Application take it as a
     * parameter, which shadows this field.
     */
    private Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    Application getApplication() {
        return application;
    }

    /**
     * Serialization settings live in NetworkModule.createGson. The Retrofit builders and
     * ExperimentRepository receive whichever Gson is bound from here.
     */
    Gson provideGson() {
        return NetworkModule.createGson();
    }

    /**
     * Every client built here is handed the same AuthHeaderInterceptor.getInstance() result, so
     * whatever that interceptor holds applies to all of them.
     */
    OkHttpClient provideOkHttpClient() {
        return NetworkModule.createHttpClient(NetworkModule.AuthHeaderInterceptor.getInstance());
    }

    /**
     * Unlike the other Retrofit providers, this one takes no OkHttpClient or AppPreferences, so
     * NetworkModule.createDefaultService builds it from Gson alone.
     */
    Retrofit provideRetrofitDefault(Gson gson) {
        return NetworkModule.createDefaultService(gson);
    }

    /**
     * The six client-based Retrofit providers share one shape. Each hands the same OkHttpClient,
     * AppPreferences and Gson to a different NetworkModule builder, so any difference between the
     * resulting instances comes from that builder.
     */
    Retrofit provideMainRetrofit(
            OkHttpClient client,
            AppPreferences prefs,
            Gson gson) {

        return NetworkModule.createMainRetrofit(client, prefs, gson);
    }

    Retrofit provideWristbandRetrofit(
            OkHttpClient client,
            AppPreferences prefs,
            Gson gson) {

        return NetworkModule.createWristbandRetrofit(client, prefs, gson);
    }

    Retrofit provideBazaarRetrofit(
            OkHttpClient client,
            AppPreferences prefs,
            Gson gson) {

        return NetworkModule.createBazaarRetrofit(client, prefs, gson);
    }

    Retrofit provideExtEventsRetrofit(
            OkHttpClient client,
            AppPreferences prefs,
            Gson gson) {

        return NetworkModule.createExtEventsRetrofit(client, prefs, gson);
    }

    Retrofit provideIllumeRetrofit(
            OkHttpClient client,
            AppPreferences prefs,
            Gson gson) {

        return NetworkModule.createIllumeRetrofit(client, prefs, gson);
    }

    Retrofit provideKnapsackRetrofit(
            OkHttpClient client,
            AppPreferences prefs,
            Gson gson) {

        return NetworkModule.createKnapsackRetrofit(client, prefs, gson);
    }

    /**
     * Each API-interface provider calls Retrofit.create, which returns a proxy implementing the
     * interface's annotated methods. The server it reaches is fixed by whichever Retrofit instance
     * is passed in.
     */
    IssuesApi provideIssuesApi(Retrofit api) {
        return api.create(IssuesApi.class);
    }

    HoursApi provideHoursApi(Retrofit api) {
        return api.create(HoursApi.class);
    }

    MenuApi provideMenuApi(Retrofit api) {
        return api.create(MenuApi.class);
    }

    MerchantConfigApi provideMerchantConfigApi(Retrofit api) {
        return api.create(MerchantConfigApi.class);
    }

    PrepTimeApi providePrepTimeApi(Retrofit api) {
        return api.create(PrepTimeApi.class);
    }

    /**
     * This parameter is named orders and the one in provideJobsApi is named sync, but both are
     * plain Retrofit, so the names alone do not select a different instance.
     */
    FoodFightApi provideFoodFightApi(Retrofit orders) {
        return orders.create(FoodFightApi.class);
    }

    AuthApi provideAuthApi(Retrofit api) {
        return api.create(AuthApi.class);
    }

    JobsApi provideJobsApi(Retrofit sync) {
        return sync.create(JobsApi.class);
    }

    EventsApi provideEventsApi(Retrofit api) {
        return api.create(EventsApi.class);
    }

    CountriesApi provideCountriesApi(Retrofit api) {
        return api.create(CountriesApi.class);
    }

    CrashReporter provideCrashReporter(Application application) {
        return CrashReporter.create(application);
    }

    /**
     * The AnalyticsTracker from this static accessor is the reporter handed to BatteryMonitor,
     * JobStore and PrinterManager, and the tracker given to ExperimentRepository.
     */
    AnalyticsTracker provideAnalyticsTracker(Application application) {
        return AnalyticsTracker.getInstance(application);
    }

    ExperimentsApi provideExperimentsApi(Retrofit api) {
        return api.create(ExperimentsApi.class);
    }

    PromotionsApi providePromotionsApi(Retrofit api) {
        return api.create(PromotionsApi.class);
    }

    PlacesApi providePlacesApi(Retrofit api) {
        return api.create(PlacesApi.class);
    }

    MetricsApi provideMetricsApi(Retrofit api) {
        return api.create(MetricsApi.class);
    }

    NotificationsApi provideNotificationsApi(Retrofit api) {
        return api.create(NotificationsApi.class);
    }

    FirebaseAuthProvider provideFirebaseAuthProvider() {
        return new FirebaseAuthProvider();
    }

    /**
     * AppDatabaseFactory calls this and rejects a null return. The five DAO-style providers that
     * follow each take the AppDatabase returned here.
     */
    AppDatabase provideAppDatabase(Application application) {
        return AppDatabase.getDatabase(application);
    }

    VariantDao provideVariantDao(AppDatabase db) {
        return db.getVariantDao();
    }

    StoreMenuDao provideStoreMenuDao(AppDatabase db) {
        return db.getStoreMenuDao();
    }

    /**
     * The bound type is CompletedJobsRepository even though the accessor is getCompletedJobDao.
     * CompletedJobStore.getOrCreate consumes it together with AppPreferences.
     */
    CompletedJobsRepository provideCompletedJobDao(AppDatabase db) {
        return db.getCompletedJobDao();
    }

    CountryInformationHolder provideCountryInformationHolder() {
        return CountryInformationHolder.getInstance();
    }

    ThrottleStatusDao provideThrottleStatusDao(AppDatabase db) {
        return db.getThrottleStatusDao();
    }

    SyncDelegateTimestampDao provideSyncDelegateTimestampDao(AppDatabase db) {
        return db.getSyncDelegateDao();
    }

    /**
     * Many providers take this AppPreferences: each client-based Retrofit, AuthRepository,
     * GraphqlApi, CountryManager, KinesisReporter, IssueRepository, ExperimentRepository,
     * CompletedJobStore, JobService and NotificationController.
     */
    AppPreferences provideSharedPrefs(Application application) {
        return AppPreferences.from(application);
    }

    JobSyncManager provideSyncManager() {
        return JobSyncManager.create();
    }

    BatteryMonitor provideBatteryMonitor(Application application, AnalyticsTracker reporter) {
        return BatteryMonitor.create(application, reporter);
    }

    /**
     * VariantRepository.obtain and ExperimentRepository both receive the VariantDao type that
     * provideVariantDao binds from the database.
     */
    VariantRepository provideVariantRepository(VariantDao dao) {
        return VariantRepository.obtain(dao);
    }

    /**
     * OnBoardService wraps AuthApi2, not AuthApi, and is in turn the only input to
     * provideLogoutManager, so logout goes through AuthApi2.
     */
    OnBoardService provideOnBoardService(AuthApi2 api) {
        return new OnBoardService(api);
    }

    PlaceService providePlaceService(PlacesApi api) {
        return new PlaceService(api);
    }

    /**
     * AuthRepository wraps the AuthApi interface plus preferences, and it is the first argument
     * NotificationController receives.
     */
    AuthRepository provideAuthRepository(AuthApi api, AppPreferences prefs) {
        return new AuthRepository(api, prefs);
    }

    StoreHoursRepo provideStoreHoursRepo(HoursApi api) {
        return new StoreHoursRepo(api);
    }

    /**
     * The Apollo client is built inside this call from ApolloClientProvider's shared interceptor
     * and the stored preferences, rather than being injected.
     */
    GraphqlApi provideGraphqlApi(AppPreferences prefs) {
        return new GraphqlApi(ApolloClientProvider.INSTANCE.createApolloClient(ApolloClientProvider.AuthHeaderInterceptor.INSTANCE, prefs));
    }

    /**
     * Despite its name, this wrapper is built from ExperimentsApi, and ExperimentRepository
     * consumes it, so experiment data reaches that repository through it.
     */
    ClosedModeApi provideClosedModeApi(ExperimentsApi api) {
        return new ClosedModeApi(api);
    }

    CountryService provideCountryService(CountriesApi api) {
        return new CountryService(api);
    }

    /**
     * The chain runs CountriesApi, then CountryService, then CountryManager. Each layer wraps the
     * one before, and the manager adds AppPreferences.
     */
    CountryManager provideCountryManager(CountryService service, AppPreferences prefs) {
        return new CountryManager(service, prefs);
    }

    /**
     * Events follow the same layering: EventsApi is wrapped by KinesisEventApi, which
     * KinesisReporter combines with AppPreferences.
     */
    KinesisEventApi provideKinesisEventApi(EventsApi api) {
        return new KinesisEventApi(api);
    }

    KinesisReporter provideKinesisReporter(KinesisEventApi api, AppPreferences prefs) {
        return new KinesisReporter(api, prefs);
    }

    /**
     * Two types share the simple name FoodFightApi. The imported api.FoodFightApi is the Retrofit
     * interface, so the network.api wrapper must be written fully qualified here.
     */
    com.jalnolin.android.merchant.network.api.FoodFightApi provideFoodFightService(FoodFightApi api) {
        return new com.jalnolin.android.merchant.network.api.FoodFightApi(api);
    }

    /**
     * The StoreMenuApi built here is the network.api wrapper over MenuApi, and
     * provideMenuRepository wraps it once more.
     */
    StoreMenuApi provideStoreMenuApi(MenuApi api) {
        return new StoreMenuApi(api);
    }

    /**
     * Three device-related wrappers sit over three interfaces. DeviceService wraps
     * MerchantConfigApi, DeviceInfoApi wraps DeviceApi, and DeviceRegistrar wraps DeviceApi2.
     */
    DeviceService provideDeviceService(MerchantConfigApi api) {
        return new DeviceService(api);
    }

    DeviceApi provideDeviceApi(Retrofit api) {
        return api.create(DeviceApi.class);
    }

    DeviceInfoApi provideDeviceInfoApi(DeviceApi api) {
        return new DeviceInfoApi(api);
    }

    /**
     * This NotificationService reaches NotificationController as its parameter named api.
     */
    NotificationService provideNotificationService(NotificationsApi api) {
        return new NotificationService(api);
    }

    PromosRepo providePromosRepo(PromotionsApi api) {
        return new PromosRepo(api);
    }

    DeviceRegistrar provideDeviceRegistrar(DeviceApi2 api) {
        return new DeviceRegistrar(api);
    }

    MenuRepository provideMenuRepository(StoreMenuApi api) {
        return new MenuRepository(api);
    }

    PrepTimeRepo providePrepTimeRepo(PrepTimeApi api) {
        return new PrepTimeRepo(api);
    }

    IssuesRepository provideIssuesRepository(IssuesApi api) {
        return new IssuesRepository(api);
    }

    MetricsRepository provideMetricsRepository(MetricsApi api) {
        return new MetricsRepository(api);
    }

    /**
     * Note the near-identical names: IssueRepository takes the plural IssuesRepository, itself a
     * wrapper over IssuesApi, plus AppPreferences.
     */
    IssueRepository provideIssueRepository(IssuesRepository repository, AppPreferences prefs) {
        return new IssueRepository(repository, prefs);
    }

    /**
     * Named provideAuthService, but it binds the AuthApi2 interface that OnBoardService wraps.
     */
    AuthApi2 provideAuthService(Retrofit retrofit) {
        return retrofit.create(AuthApi2.class);
    }

    DeviceApi2 provideDeviceApi2(Retrofit retrofit) {
        return retrofit.create(DeviceApi2.class);
    }

    /**
     * LoginManager is built from the Application alone, while LogoutManager depends on
     * OnBoardService.
     */
    LoginManager provideLoginManager(Application application) {
        return new LoginManager(application);
    }

    ExperimentRepository provideExperimentRepository(
            ClosedModeApi api,
            Gson gson,
            AnalyticsTracker tracker,
            AppPreferences prefs,
            VariantDao dao) {
        return new ExperimentRepository(api, gson, tracker, prefs, dao);
    }

    JobStore provideJobStore(JobsCache cache, AnalyticsTracker reporter) {
        // JobStore comes from a static accessor fed by provideJobsCache. That method creates a new
        // JobsCache on each call, so the number of caches depends on how the calling component
        // scopes these bindings.
        return JobStore.getInstance(cache, reporter);
    }

    CompletedJobStore provideCompletedJobStore(CompletedJobsRepository dao, AppPreferences prefs) {
        return CompletedJobStore.getOrCreate(dao, prefs);
    }

    /**
     * The chain runs JobsApi, then JobService, then JobRepository. The parameter named
     * userRepository is a PlaceRepository, and the same type also goes to NotificationController.
     */
    JobRepository provideJobRepository(JobService service, PlaceRepository userRepository) {
        return new JobRepository(service, userRepository);
    }

    /**
     * fightRepository is a MetricsRepository, the wrapper over MetricsApi built by
     * provideMetricsRepository.
     */
    InsightsRepository provideInsightsRepository(
            Application application,
            MetricsRepository fightRepository) {
        return new InsightsRepository(application, fightRepository);
    }

    JobService provideJobService(JobsApi api, AppPreferences prefs) {
        return new JobService(api, prefs);
    }

    /**
     * FeedbackRepository needs the FirebaseDatabase returned by provideFirebaseDatabase below.
     */
    FeedbackRepository provideFeedbackRepository(Application application, FirebaseDatabase database) {
        return FeedbackRepository.getInstance(application, database);
    }

    FirebaseDatabase provideFirebaseDatabase(Application application) {
        // The cast requires the Application to be a MerchantApplication; any other Application
        // throws ClassCastException. The database object comes from that application instead of
        // being built here.
        return ((MerchantApplication) application).getFirebaseDatabase();
    }

    PrinterPreferences providePrinterPreferences(Application application) {
        return PrinterPreferences.create(application);
    }

    PrinterManager providePrinterManager(Application application, AnalyticsTracker reporter) {
        return PrinterManager.getInstance(application, reporter);
    }

    SoundPlayer provideSoundPlayer(Application application) {
        return new SoundPlayer(application);
    }

    LogoutManager provideLogoutManager(OnBoardService service) {
        return new LogoutManager(service);
    }

    FusedLocationProviderClient provideLocationClient(Application application) {
        return LocationServices.getFusedLocationProviderClient(application);
    }

    AudioManager provideAudioManager(Application application) {
        // getSystemService returns Object, so the cast is needed. If it returns null,
        // AudioManagerFactory.create turns that into a NullPointerException.
        return (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
    }

    JobsCache provideJobsCache() {
        return new JobsCache();
    }

    NotificationFactory provideNotificationFactory() {
        return new NotificationFactory();
    }

    NotificationController provideNotificationController(
            AuthRepository repository,
            JobStore store,
            NotificationFactory factory,
            NotificationService api,
            PrinterManager usbPrinter,
            AppPreferences sharedPrefs,
            PlaceRepository userRepository) {
        // The arguments are passed in a different order from this method's parameters.
        // userRepository goes fifth, ahead of usbPrinter and sharedPrefs, so keep that order when
        // editing either list.
        return new NotificationController(
                repository, store, factory, api, userRepository, usbPrinter, sharedPrefs);
    }
}
