/*
 * Builds the app's object graph by hand from one AppModule and fills the fields of activities,
 * view models, services and receivers. Each private val wraps a factory in single, so creating
 * AppComponent constructs nothing. The first get walks down that factory's arguments and builds
 * each dependency once, and every later call reuses those instances. The inject overloads pass the
 * built objects to per-class injector helpers, and subclass overloads cast the target so their
 * superclass overload runs first. The named MerchantComponent methods at the end forward to these
 * overloads by the parameter's static type.
 */
package com.jalnolin.android.merchant

import android.app.Application
import com.jalnolin.android.merchant.appcore.CountryInfoRepositoryFactory
import com.jalnolin.android.merchant.autoconfirm.AutoConfirmBlockerFragment
import com.jalnolin.android.merchant.autoconfirm.FieldInjector
import com.jalnolin.android.merchant.base.BaseActivity
import com.jalnolin.android.merchant.base.DashboardViewModel
import com.jalnolin.android.merchant.base.NotifierInjector
import com.jalnolin.android.merchant.base.OrdersBaseActivity
import com.jalnolin.android.merchant.base.ProcessorInjector
import com.jalnolin.android.merchant.base.QueueInjector
import com.jalnolin.android.merchant.battery.BatteryCheckService
import com.jalnolin.android.merchant.battery.BatteryCheckServiceInjector
import com.jalnolin.android.merchant.battery.BatteryListenerInjector
import com.jalnolin.android.merchant.battery.BatteryReceiver
import com.jalnolin.android.merchant.blocker.BlockerActivity
import com.jalnolin.android.merchant.blocker.BlockerActivityInjector
import com.jalnolin.android.merchant.blocker.BlockerScreenInjector
import com.jalnolin.android.merchant.blocker.BlockerViewModel
import com.jalnolin.android.merchant.blocker.ubermigration.HelpSupportDialogFragment
import com.jalnolin.android.merchant.blocker.ubermigration.HelpSupportDialogFragment2
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationCallInjector
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationCarouselFragment
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationIntroFragment
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationPromptInjector
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationStatusInjector
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationViewInjector
import com.jalnolin.android.merchant.blocker.ubermigration.UberScheduleCallActivity
import com.jalnolin.android.merchant.blocker.ubermigration.UberScheduleCallActivityInjector
import com.jalnolin.android.merchant.completed.CompletedJobManifestFragment
import com.jalnolin.android.merchant.completed.CompletedJobsActivity
import com.jalnolin.android.merchant.completed.CompletedJobsViewModel
import com.jalnolin.android.merchant.completed.CompletedJobCacheFactory
import com.jalnolin.android.merchant.completed.CompletedJobsViewModelInjector
import com.jalnolin.android.merchant.debug.DebugActivity
import com.jalnolin.android.merchant.dialog.ViewModelInjector
import com.jalnolin.android.merchant.feedback.FeedbackViewModel
import com.jalnolin.android.merchant.feedback.FieldSetters
import com.jalnolin.android.merchant.firebase.FirebaseNotificationService
import com.jalnolin.android.merchant.firebase.FirebaseNotificationServiceInjector
import com.jalnolin.android.merchant.firebase.FirebaseRemoteConfigSyncService
import com.jalnolin.android.merchant.firebase.TokenRegistrarFactory
import com.jalnolin.android.merchant.firebase.RemoteConfigManagerFactory
import com.jalnolin.android.merchant.firebase.RemoteConfigSyncServiceInjector
import com.jalnolin.android.merchant.foodfight.FoodFightRepositoryFactory
import com.jalnolin.android.merchant.foodfight.FoodFightViewModel
import com.jalnolin.android.merchant.helpsupport.HelpSupportDialog
import com.jalnolin.android.merchant.helpsupport.HelpSupportFieldInjector
import com.jalnolin.android.merchant.helpsupport.HelpSupportTrackingInjector
import com.jalnolin.android.merchant.helpsupport.HelpSupportViewModel
import com.jalnolin.android.merchant.jobs.JobListActivity
import com.jalnolin.android.merchant.jobs.insights.InsightsFragment
import com.jalnolin.android.merchant.jobs.insights.InsightsInjector
import com.jalnolin.android.merchant.jobs.insights.InsightsViewModel
import com.jalnolin.android.merchant.jobs.insights.InsightsViewModelInjector
import com.jalnolin.android.merchant.jobs.list.JobListInjector
import com.jalnolin.android.merchant.jobs.list.JobListViewModel
import com.jalnolin.android.merchant.jobs.manifest.JobManifestFragment
import com.jalnolin.android.merchant.jobs.manifest.ManifestFieldSetters
import com.jalnolin.android.merchant.jobs.throttle.SyncJobInjector
import com.jalnolin.android.merchant.jobs.throttle.ThrottleViewModel
import com.jalnolin.android.merchant.location.LocationTrackingManagerFactory
import com.jalnolin.android.merchant.location.LocationInjector
import com.jalnolin.android.merchant.location.LocationUpdatesReceiver
import com.jalnolin.android.merchant.login.InternalToolsActivity
import com.jalnolin.android.merchant.login.InternalToolsInjector
import com.jalnolin.android.merchant.login.LoginInjector
import com.jalnolin.android.merchant.login.LoginManager
import com.jalnolin.android.merchant.notification.AlertSoundPlayerFactory
import com.jalnolin.android.merchant.notification.OrdersNotificationScreen
import com.jalnolin.android.merchant.onboard.EnableKioskModeActivity
import com.jalnolin.android.merchant.onboard.KioskActivityInjector
import com.jalnolin.android.merchant.onboard.OnBoardActivity
import com.jalnolin.android.merchant.onboard.OnBoardActivityInjector
import com.jalnolin.android.merchant.onboard.OnBoardFragment
import com.jalnolin.android.merchant.onboard.OnBoardFragmentInjector
import com.jalnolin.android.merchant.onboard.OnBoardInjector
import com.jalnolin.android.merchant.onboard.OnBoardRepositoryFactory
import com.jalnolin.android.merchant.onboard.OnBoardStatusService
import com.jalnolin.android.merchant.onboard.OnBoardStatusServiceInjector
import com.jalnolin.android.merchant.onboard.OnBoardViewModel
import com.jalnolin.android.merchant.printer.PrinterJobCheckService
import com.jalnolin.android.merchant.printer.PrinterJobCheckServiceAccessor
import com.jalnolin.android.merchant.promos.PromoInjector
import com.jalnolin.android.merchant.promos.PromotionRepositoryFactory
import com.jalnolin.android.merchant.promos.PromotionsActivity
import com.jalnolin.android.merchant.promos.PromotionsViewModel
import com.jalnolin.android.merchant.promos.discount.DiscountInjector
import com.jalnolin.android.merchant.promos.discount.SetPromoTypeFragment
import com.jalnolin.android.merchant.receiver.BootCompletedReceiver
import com.jalnolin.android.merchant.receiver.BootCompletedReceiverInjector
import com.jalnolin.android.merchant.receiver.JobSyncAlarmBroadcastReceiver
import com.jalnolin.android.merchant.receiver.JobSyncAlarmReceiverInjector
import com.jalnolin.android.merchant.storehours.StoreHoursActivity
import com.jalnolin.android.merchant.storehours.StoreHoursFieldInjector
import com.jalnolin.android.merchant.storehours.StoreHoursManager_Factory
import com.jalnolin.android.merchant.storehours.StoreHoursViewModel
import com.jalnolin.android.merchant.storemenu.StoreMenuRepository_Factory
import com.jalnolin.android.merchant.storemenu.StoreMenuActivity
import com.jalnolin.android.merchant.storemenu.StoreMenuViewModel
import com.jalnolin.android.merchant.storesettings.CallbackFieldSetter
import com.jalnolin.android.merchant.storesettings.StoreSettingsActivity
import com.jalnolin.android.merchant.storesettings.StoreSettingsFieldSetters
import com.jalnolin.android.merchant.storesettings.StoreSettingsFragment
import com.jalnolin.android.merchant.storesettings.StoreSettingsViewModel
import com.jalnolin.android.merchant.storesettings.injection.PrepTimeViewModel
import com.jalnolin.android.merchant.storesettings.injection.PrepTimeRepositoryFactory
import com.jalnolin.android.merchant.storesettings.injection.StoreSettingsInjector
import com.jalnolin.android.merchant.sync.ForegroundCheckService
import com.jalnolin.android.merchant.sync.ForegroundCheckServiceInjector
import com.jalnolin.android.merchant.sync.PlaceRepositoryFactory
import com.jalnolin.android.merchant.sync.JobSyncHeartbeatService
import com.jalnolin.android.merchant.sync.JobSyncHeartbeatServiceInjector
import com.jalnolin.android.merchant.sync.JobSyncManager
import com.jalnolin.android.merchant.sync.JobSyncManagerInjector
import com.jalnolin.android.merchant.sync.JobSyncStarterService
import com.jalnolin.android.merchant.sync.JobSyncStarterServiceInjector
import com.jalnolin.android.merchant.sync.KinesisJobSyncJobService
import com.jalnolin.android.merchant.sync.KinesisJobSyncJobServiceInjector
import com.jalnolin.android.merchant.sync.SetStoreOpenCloseService
import com.jalnolin.android.merchant.sync.SetStoreOpenCloseServiceInjector
import com.jalnolin.android.merchant.sync.DeviceInfoReporterFactory
import com.jalnolin.android.merchant.sync.StoreSyncService
import com.jalnolin.android.merchant.sync.StoreSyncServiceInjector
import com.jalnolin.android.merchant.toolbar.ToolbarInjector
import com.jalnolin.android.merchant.toolbar.ToolbarViewModel
import com.jalnolin.android.merchant.update.UpdateCheckViewModel
import com.jalnolin.android.merchant.updates.AppUpgradedReceiver
import com.jalnolin.android.merchant.updates.AppUpgradedReceiverInjector
import com.jalnolin.android.merchant.updates.UpdateConfigRepositoryFactory
import javax.inject.Provider
import com.jalnolin.android.merchant.appcore.OpenPromptManagerFactory
import com.jalnolin.android.merchant.datastore.SyncDelegateTimestampRepositoryFactory
import com.jalnolin.android.merchant.dialog.HelpSupportDialogFragment as HelpCenterDialogFragment
import com.jalnolin.android.merchant.jobs.throttle.ThrottleRepositoryFactory

/**
 * The app's component, built by MerchantApplication from one AppModule. It creates the given
 * factories once, keeps a single instance of everything they build (the repositories, stores and
 * clients hold shared state), and fills the @Inject fields of the objects handed to inject.
 */
class AppComponent(private val module: AppModule) : MerchantComponent {

    /**
     * Builds the value on first use and hands out that same instance afterwards.
     */
    private fun <T> single(factory: Provider<T>): Provider<T> {
        // Kotlin's lazy defaults to synchronized mode, so two threads asking at once still run the
        // factory a single time. If factory.get throws, nothing is stored and the next get calls
        // the factory again. A null result would be stored and returned like any other value.
        val value = lazy { factory.get() }
        // The returned Provider captures the Lazy, not the value. Wrapping is therefore cheap, and
        // no factory runs until someone first calls get.
        return Provider { value.value }
    }

    // Platform and storage
    private val application: Provider<Application> = ApplicationFactory.create(module)
    /**
     * Property initializers run top to bottom during construction, and each factory receives the
     * provider objects named on its line. A dependency must therefore be declared above every line
     * that passes it in. Only the Provider lambdas further down read their dependency later, when
     * single first runs them.
     */
    private val gson = single(GsonFactory.create(module))
    /**
     * prefs is one instance handed to most Retrofit factories, many repositories and most inject
     * targets, so they all hold the same object.
     */
    private val prefs = single(AppPreferencesFactory.create(module, application))
    private val audioManager = single(AudioManagerFactory(module, application))
    /**
     * Every DAO below is created through this one provider, so all of them share the same database
     * instance no matter which DAO is requested first.
     */
    private val appDatabase = single(AppDatabaseFactory.create(module, application))
    private val variantDao = single(VariantDaoFactory.create(module, appDatabase))
    private val storeMenuDao = single(StoreMenuDaoFactory.create(module, appDatabase))
    private val completedJobsDao = single(CompletedJobDaoFactory.create(module, appDatabase))
    private val throttleStatusDao = single(ThrottleStatusDaoFactory.create(module, appDatabase))
    private val syncDelegateDao = single(SyncDelegateTimestampDaoFactory.create(module, appDatabase))
    private val countryHolder = single(CountryInformationHolderFactory.create(module))
    private val firebaseDatabase = single(FirebaseDatabaseFactory.create(module, application))

    // Network clients: one per base URL in AppPreferences (NetworkModule picks the URL)
    private val httpClient = single(OkHttpClientFactory.create(module))
    /**
     * retrofitDefault takes only gson. The Retrofit instances after it also take httpClient and
     * prefs, so they all share the single httpClient above.
     */
    private val retrofitDefault = single(DefaultRetrofitFactory.create(module, gson))
    /**
     * The API providers below choose their Retrofit by provider. Most use retrofitMain. Auth goes
     * through retrofitAuth, menus through retrofitKnapsack, events through retrofitExtEvents,
     * promotions through retrofitBazaar, and metrics and notifications through retrofitIllume.
     */
    private val retrofitMain = single(MainRetrofitFactory.create(module, httpClient, prefs, gson))
    private val retrofitAuth = single(WristbandRetrofitFactory.create(module, httpClient, prefs, gson))
    private val retrofitBazaar = single(BazaarRetrofitFactory.create(module, httpClient, prefs, gson))
    private val retrofitExtEvents = single(ExtEventsRetrofitFactory.create(module, httpClient, prefs, gson))
    private val retrofitIllume = single(IllumeRetrofitFactory.create(module, httpClient, prefs, gson))
    private val retrofitKnapsack = single(KnapsackRetrofitFactory.create(module, httpClient, prefs, gson))

    // APIs
    private val issuesApi = single(Provider { module.provideIssuesApi(retrofitMain.get()) })
    /**
     * Lines built with a Provider lambda, such as issuesApi above, call the module method
     * themselves. The lambda reads retrofitMain only when single first runs it, so the first
     * issuesApi.get is what builds retrofitMain if nothing else has yet.
     */
    private val hoursApi = single(HoursApiFactory.create(module, retrofitMain))
    private val menuApi = single(MenuApiFactory.create(module, retrofitKnapsack))
    private val merchantConfigApi = single(MerchantConfigApiFactory.create(module, retrofitMain))
    private val prepTimeApi = single(PrepTimeApiFactory.create(module, retrofitMain))
    private val foodFightApi = single(FoodFightApiFactory.create(module, retrofitMain))
    private val authApi = single(AuthApiFactory.create(module, retrofitAuth))
    /**
     * authApi2 uses the same retrofitAuth as authApi but comes from provideAuthService. authApi2
     * feeds onBoardService, and through it logoutManager and onBoardRepository, while authApi
     * feeds authRepository.
     */
    private val authApi2 = single(Provider { module.provideAuthService(retrofitAuth.get()) })
    private val jobsApi = single(JobsApiFactory.create(module, retrofitMain))
    private val eventsApi = single(EventsApiFactory.create(module, retrofitExtEvents))
    private val countriesApi = single(CountriesApiFactory.create(module, retrofitMain))
    private val experimentsApi = single(ExperimentsApiFactory.create(module, retrofitMain))
    private val promotionsApi = single(Provider { module.providePromotionsApi(retrofitBazaar.get()) })
    private val placesApi = single(PlacesApiFactory.create(module, retrofitMain))
    private val metricsApi = single(MetricsApiFactory.create(module, retrofitIllume))
    private val notificationsApi = single(NotificationsApiFactory.create(module, retrofitIllume))
    private val deviceApi = single(DeviceApiFactory.create(module, retrofitMain))
    /**
     * deviceApi2 shares retrofitMain with deviceApi. deviceApi2 leads to deviceRegistrar and
     * tokenRegistrar, while deviceApi leads to deviceInfoApi and deviceInfoReporter.
     */
    private val deviceApi2 = single(Provider { module.provideDeviceApi2(retrofitMain.get()) })

    // Services over the APIs
    private val onBoardService = single(OnBoardServiceFactory.create(module, authApi2))
    /**
     * Each service here sits one level above an API, so building it builds the API and the
     * Retrofit chain behind it. For example, the first placeService.get builds placesApi, which
     * needs retrofitMain, which in turn needs httpClient, prefs and gson.
     */
    private val placeService = single(PlaceServiceFactory.create(module, placesApi))
    private val authRepository = single(AuthRepositoryFactory.create(module, authApi, prefs))
    private val storeHoursRepo = single(StoreHoursRepoFactory.create(module, hoursApi))
    /**
     * graphqlApi is built from prefs alone and does not go through any of the Retrofit providers
     * above.
     */
    private val graphqlApi = single(GraphqlApiFactory.create(module, prefs))
    /**
     * closedModeApi wraps experimentsApi and is the API that experimentRepository below receives.
     */
    private val closedModeApi = single(ClosedModeApiFactory.create(module, experimentsApi))
    private val countryService = single(CountryServiceFactory.create(module, countriesApi))
    private val kinesisEventApi = single(KinesisEventApiFactory.create(module, eventsApi))
    private val foodFightService = single(Provider { module.provideFoodFightService(foodFightApi.get()) })
    private val storeMenuApi = single(StoreMenuApiFactory.create(module, menuApi))
    /**
     * deviceService wraps merchantConfigApi. openPromptManager and updateConfigRepository both
     * receive this one instance.
     */
    private val deviceService = single(DeviceServiceFactory.create(module, merchantConfigApi))
    private val deviceInfoApi = single(DeviceInfoApiFactory.create(module, deviceApi))
    private val notificationService = single(NotificationServiceFactory.create(module, notificationsApi))
    private val promosRepo = single(Provider { module.providePromosRepo(promotionsApi.get()) })
    private val deviceRegistrar = single(Provider { module.provideDeviceRegistrar(deviceApi2.get()) })
    private val menuRepository = single(Provider { module.provideMenuRepository(storeMenuApi.get()) })
    /**
     * prepTimeRepo is the API-level repository. prepTimeRepository further down wraps it, and that
     * wrapper is what the inject methods hand out.
     */
    private val prepTimeRepo = single(PrepTimeRepoFactory.create(module, prepTimeApi))
    private val issuesRepository = single(IssuesRepositoryFactory.create(module, issuesApi))
    private val metricsRepository = single(MetricsRepositoryFactory.create(module, metricsApi))
    /**
     * jobService takes prefs as well as jobsApi. It feeds jobRepository and the JobSyncManager
     * field that injectJobsApi sets.
     */
    private val jobService = single(JobServiceFactory.create(module, jobsApi, prefs))

    // App-wide state
    private val crashReporter = single(CrashReporterFactory.create(module, application))
    /**
     * analytics wraps a factory that calls the module on every get. Here it is built once, so the
     * repositories below and nearly every inject method receive the same tracker.
     */
    private val analytics = single(AnalyticsTrackerFactory.create(module, application))
    private val firebaseAuth = single(FirebaseAuthProviderFactory.create(module))
    /**
     * jobSyncManager is created from the module alone. Nothing in this class calls inject on what
     * it builds, so this instance's fields are filled only if it is later passed to
     * inject(JobSyncManager).
     */
    private val jobSyncManager = single(JobSyncManagerFactory.create(module))
    /**
     * batteryMonitor takes analytics as a provider. Whichever of the two is requested first, the
     * tracker is still created only once.
     */
    private val batteryMonitor = single(BatteryMonitorFactory.create(module, application, analytics))
    private val variantRepository = single(VariantRepositoryFactory.create(module, variantDao))

    /**
     * issueRepository wraps issuesRepository and prefs. The inject methods hand out
     * issueRepository and never issuesRepository directly.
     */
    private val issueRepository = single(IssueRepositoryFactory.create(module, issuesRepository, prefs))
    /**
     * Like jobSyncManager, loginManager comes out of its factory without field injection. Its
     * fields are filled only by inject(LoginManager) below.
     */
    private val loginManager = single(LoginManagerFactory.create(module, application))
    /**
     * The first experimentRepository.get can build a long chain: closedModeApi, experimentsApi,
     * retrofitMain with its client, gson, analytics, prefs, and variantDao with appDatabase.
     */
    private val experimentRepository =
            single(ExperimentRepositoryFactory.create(module, closedModeApi, gson, analytics, prefs, variantDao))
    /**
     * jobsCache is shared. jobStore below is built over it, and JobListViewModel receives this
     * same cache directly.
     */
    private val jobsCache = single(JobsCacheFactory.create(module))
    /**
     * jobStore is the one job holder handed to the activities, view models and services below
     * under several field names. A clear in resetSessionState therefore reaches every one of them.
     */
    private val jobStore = single(JobStoreFactory.create(module, jobsCache, analytics))
    private val completedJobStore = single(CompletedJobStoreFactory.create(module, completedJobsDao, prefs))
    /**
     * PlaceRepositoryFactory.create takes no module argument, unlike the module-backed factories
     * above. placeRepository is passed to several singles below and to most inject methods, so
     * they all share one instance and one cache.
     */
    private val placeRepository = single(PlaceRepositoryFactory.create(placeService, prefs, analytics, variantDao))
    /**
     * jobRepository is a different object from jobStore. It sits over jobService and
     * placeRepository, and DashboardViewModel and JobSyncManager each receive both.
     */
    private val jobRepository = single(JobRepositoryFactory.create(module, jobService, placeRepository))
    private val insightsRepository = single(InsightsRepositoryFactory.create(module, application, metricsRepository))
    private val feedbackRepository = single(FeedbackRepositoryFactory.create(module, application, firebaseDatabase))
    private val printerPreferences = single(PrinterPreferencesFactory.create(module, application))
    private val printerManager = single(PrinterManagerFactory.create(module, application, analytics))
    private val soundPlayer = single(SoundPlayerFactory.create(module, application))
    /**
     * logoutManager shares onBoardService, and so the authApi2 chain, with onBoardRepository.
     */
    private val logoutManager = single(LogoutManagerFactory.create(module, onBoardService))
    /**
     * Wrapping the lambda in single means provideLocationClient runs once, with the Application,
     * no matter how many consumers ask.
     */
    private val locationClient = single(Provider { module.provideLocationClient(application.get()) })
    private val notificationFactory = single(NotificationFactoryFactory.create(module))
    /**
     * The first notificationController.get builds seven dependencies. These include authRepository
     * with retrofitAuth, jobStore with jobsCache and analytics, notificationService with
     * retrofitIllume, printerManager, prefs and placeRepository. Every later caller shares the
     * result.
     */
    private val notificationController = single(NotificationControllerFactory.create(module, authRepository,
            jobStore, notificationFactory, notificationService, printerManager, prefs, placeRepository))
    /**
     * kinesisReporter takes kinesisEventApi, built over eventsApi and retrofitExtEvents, together
     * with prefs. It is later handed out under several field names, such as the toolbar model and
     * the printer status listener.
     */
    private val kinesisReporter = single(KinesisReporterFactory.create(module, kinesisEventApi, prefs))
    /**
     * tokenRegistrar and most factories after it take only providers and no module argument.
     */
    private val tokenRegistrar = single(TokenRegistrarFactory.create(deviceRegistrar, prefs, analytics))
    private val remoteConfigManager = single(RemoteConfigManagerFactory.create(prefs, analytics))
    private val syncTimestampRepository = single(SyncDelegateTimestampRepositoryFactory.create(syncDelegateDao))
    /**
     * throttleRepository combines the throttle DAO with the shared placeRepository and prefs. Both
     * openPromptManager and several inject targets receive this instance.
     */
    private val throttleRepository =
            single(ThrottleRepositoryFactory.create(throttleStatusDao, placeRepository, prefs))
    private val foodFightRepository = single(FoodFightRepositoryFactory.create(foodFightService))
    private val alertSoundPlayer = single(AlertSoundPlayerFactory.create(soundPlayer))
    private val countryInfoRepository = single(CountryInfoRepositoryFactory.create(countryHolder, countryService))
    /**
     * openPromptManager depends on throttleRepository and experimentRepository, both declared
     * above, which keeps each dependency ahead of its user in initialization order.
     */
    private val openPromptManager = single(OpenPromptManagerFactory.create(deviceService,
            experimentRepository, placeRepository, prefs, throttleRepository))
    /**
     * completedJobCache takes jobsApi directly rather than jobService, together with
     * completedJobStore and prefs.
     */
    private val completedJobCache = single(CompletedJobCacheFactory.create(jobsApi, completedJobStore, prefs))
    private val updateConfigRepository = single(UpdateConfigRepositoryFactory.create(deviceService, prefs))
    /**
     * storeMenuRepository takes six providers. Its first get can pull in authRepository with
     * retrofitAuth, graphqlApi, placeRepository, the Knapsack menu chain through menuRepository,
     * and storeMenuDao with appDatabase.
     */
    private val storeMenuRepository = single(StoreMenuRepository_Factory.create(authRepository, application,
            graphqlApi, placeRepository, menuRepository, storeMenuDao))
    private val locationTrackingManager = single(LocationTrackingManagerFactory.create(locationClient, prefs, analytics))
    private val storeHoursManager = single(StoreHoursManager_Factory.create(storeHoursRepo, analytics))
    /**
     * deviceInfoReporter takes the Application, prefs, printerManager, deviceInfoApi and
     * analytics. It is the instance handed out as the telemetry manager.
     */
    private val deviceInfoReporter = single(DeviceInfoReporterFactory.create(application, prefs, printerManager,
            deviceInfoApi, analytics))
    /**
     * promotionRepository sits over promosRepo, which sits over promotionsApi and retrofitBazaar.
     */
    private val promotionRepository = single(PromotionRepositoryFactory.create(promosRepo))
    private val prepTimeRepository = single(PrepTimeRepositoryFactory.create(prepTimeRepo))
    /**
     * onBoardRepository shares onBoardService with logoutManager above.
     */
    private val onBoardRepository = single(OnBoardRepositoryFactory.create(onBoardService))

    /**
     * Drops the jobs and the cached place of the previous session.
     */
    fun resetSessionState() {
        // Both calls go through get. If no earlier inject built jobStore or placeRepository, this
        // builds them and their dependency chains only to clear them.
        jobStore.get().clear()
        // Instances are cleared in place rather than replaced. Every object already injected keeps
        // its reference, so a new instance would never reach them.
        placeRepository.get().clearCache()
    }

    /*
     * Field injection, one function per class; subclasses first fill what their superclass needs.
     */

    override fun inject(target: BaseActivity) {
        // BaseActivity gets only its logger field, set to the shared tracker. Every activity
        // overload that casts to BaseActivity runs this first.
        ProcessorInjector.injectLogger(target, analytics.get())
    }

    override fun inject(target: OrdersBaseActivity) {
        // The cast makes Kotlin pick the BaseActivity overload. Without it, the call would resolve
        // to this same overload and recurse until the stack overflows.
        inject(target as BaseActivity)
        NotifierInjector.injectAnalyticsLogWrapper(target, analytics.get())
        NotifierInjector.injectAudioManager(target, audioManager.get())
        NotifierInjector.injectAudioNotification(target, alertSoundPlayer.get())
        // injectJobStateController receives jobStore, the same instance the view models and
        // services below are given.
        NotifierInjector.injectJobStateController(target, jobStore.get())
        NotifierInjector.injectSyncManager(target, jobSyncManager.get())
        NotifierInjector.injectPlaceManager(target, placeRepository.get())
        NotifierInjector.injectSharedPrefs(target, prefs.get())
        NotifierInjector.injectTelemetryManager(target, deviceInfoReporter.get())
        NotifierInjector.injectTokenRegistrationManager(target, tokenRegistrar.get())
    }

    /**
     * DashboardViewModel has no superclass call here. It gets eighteen fields straight from the
     * singles, so its first injection can build much of the graph at once.
     */
    override fun inject(target: DashboardViewModel) {
        QueueInjector.injectAnalyticsLogWrapper(target, analytics.get())
        QueueInjector.injectAppUpdateRepository(target, updateConfigRepository.get())
        QueueInjector.injectAudioManager(target, audioManager.get())
        QueueInjector.injectBatteryNotificationManager(target, batteryMonitor.get())
        QueueInjector.injectExperimentsManager(target, experimentRepository.get())
        QueueInjector.injectFoodFightRepository(target, foodFightRepository.get())
        QueueInjector.injectJobStateController(target, jobStore.get())
        // injectJobStateManager gets jobRepository, a different object from the jobStore passed to
        // injectJobStateController just above.
        QueueInjector.injectJobStateManager(target, jobRepository.get())
        QueueInjector.injectKinesisManager(target, kinesisReporter.get())
        QueueInjector.injectLoginSessionUtil(target, loginManager.get())
        QueueInjector.injectMerchantOpenPromptRepository(target, openPromptManager.get())
        QueueInjector.injectNotificationRepository(target, notificationController.get())
        QueueInjector.injectPlaceManager(target, placeRepository.get())
        QueueInjector.injectPrinterManager(target, printerManager.get())
        QueueInjector.injectSharedPrefs(target, prefs.get())
        QueueInjector.injectStoreMenuRepository(target, storeMenuRepository.get())
        QueueInjector.injectTelemetryManager(target, deviceInfoReporter.get())
        QueueInjector.injectThrottleRepository(target, throttleRepository.get())
    }

    /**
     * Going through the OrdersBaseActivity cast gives this activity the BaseActivity logger and
     * the OrdersBaseActivity fields, and nothing of its own.
     */
    override fun inject(target: CompletedJobsActivity) = inject(target as OrdersBaseActivity)

    /**
     * Field names and provider names differ here. injectJobsApi receives jobService,
     * injectJobRepository receives jobStore, injectJobActions receives jobRepository and
     * injectAnalytics receives kinesisReporter.
     */
    override fun inject(target: JobSyncManager) {
        JobSyncManagerInjector.injectJobUpdates(target, analytics.get())
        JobSyncManagerInjector.injectIssueTypeRepository(target, issueRepository.get())
        JobSyncManagerInjector.injectJobsApi(target, jobService.get())
        JobSyncManagerInjector.injectJobRepository(target, jobStore.get())
        JobSyncManagerInjector.injectJobActions(target, jobRepository.get())
        JobSyncManagerInjector.injectAnalytics(target, kinesisReporter.get())
        JobSyncManagerInjector.injectLoginManager(target, loginManager.get())
        JobSyncManagerInjector.injectStorePreferences(target, prefs.get())
        JobSyncManagerInjector.injectStoreHoursManager(target, placeRepository.get())
        JobSyncManagerInjector.injectStoreMenuRepository(target, storeMenuRepository.get())
    }

    /**
     * InternalToolsActivity is filled after its BaseActivity logger. Its injectPrinterManager
     * takes printerPreferences, not printerManager.
     */
    override fun inject(target: InternalToolsActivity) {
        inject(target as BaseActivity)
        InternalToolsInjector.injectUpdateChecker(target, updateConfigRepository.get())
        InternalToolsInjector.injectServerConfig(target, prefs.get())
        InternalToolsInjector.injectPrinterManager(target, printerPreferences.get())
        InternalToolsInjector.injectLoginManager(target, loginManager.get())
    }

    /**
     * LoginManager receives fifteen fields. They include both printerManager, through
     * injectPrinterSession, and printerPreferences, through setPrinterManager, plus logoutManager
     * through injectRemoteSync.
     */
    override fun inject(target: LoginManager) {
        LoginInjector.injectAnalyticsTracker(target, analytics.get())
        LoginInjector.injectCompletedOrders(target, completedJobStore.get())
        LoginInjector.injectErrorLogger(target, crashReporter.get())
        LoginInjector.injectScheduledTasks(target, issueRepository.get())
        LoginInjector.injectSyncRunner(target, jobSyncManager.get())
        LoginInjector.injectServerConfig(target, prefs.get())
        LoginInjector.injectNotificationController(target, notificationController.get())
        LoginInjector.injectSyncCoordinator(target, placeRepository.get())
        LoginInjector.injectStoreSettingsManager(target, prepTimeRepository.get())
        LoginInjector.injectPrinterSession(target, printerManager.get())
        LoginInjector.setPrinterManager(target, printerPreferences.get())
        LoginInjector.injectPromosManager(target, promotionRepository.get())
        LoginInjector.injectStoreMenuManager(target, storeMenuRepository.get())
        LoginInjector.injectJobsManager(target, throttleRepository.get())
        LoginInjector.injectRemoteSync(target, logoutManager.get())
    }

    /**
     * Two fields are set through the accessor: the status listener gets kinesisReporter and the
     * printer manager gets the shared printerManager.
     */
    override fun inject(target: PrinterJobCheckService) {
        PrinterJobCheckServiceAccessor.setStatusListener(target, kinesisReporter.get())
        PrinterJobCheckServiceAccessor.setPrinterManager(target, printerManager.get())
    }

    override fun inject(target: BootCompletedReceiver) {
        // The boot receiver gets only the shared tracker.
        BootCompletedReceiverInjector.injectAnalyticsLogWrapper(target, analytics.get())
    }

    /**
     * The notification screen takes nothing from the component.
     */
    override fun inject(target: OrdersNotificationScreen) {
    }

    /**
     * The alarm receiver's session manager field is set to prefs.
     */
    override fun inject(target: JobSyncAlarmBroadcastReceiver) {
        JobSyncAlarmReceiverInjector.setSessionManager(target, prefs.get())
    }

    override fun inject(target: JobSyncStarterService) {
        JobSyncStarterServiceInjector.injectAnalyticsLogWrapper(target, analytics.get())
    }

    /**
     * The completed manifest takes its view model from the host activity, nothing from here.
     */
    override fun inject(target: CompletedJobManifestFragment) {
    }

    /**
     * The job manifest gets the same jobStore as the dashboard, so both work on one job state
     * object.
     */
    override fun inject(target: JobManifestFragment) {
        ManifestFieldSetters.injectAnalyticsLogWrapper(target, analytics.get())
        ManifestFieldSetters.injectJobManager(target, jobStore.get())
    }

    /**
     * BlockerViewModel gets the dashboard's shared instances: updateConfigRepository,
     * experimentRepository, jobStore, notificationController, placeRepository, printerManager and
     * prefs.
     */
    override fun inject(target: BlockerViewModel) {
        BlockerScreenInjector.injectAppUpdateRepository(target, updateConfigRepository.get())
        BlockerScreenInjector.injectExperimentsManager(target, experimentRepository.get())
        BlockerScreenInjector.injectJobStateController(target, jobStore.get())
        BlockerScreenInjector.injectNotificationRepository(target, notificationController.get())
        BlockerScreenInjector.injectPlaceManager(target, placeRepository.get())
        BlockerScreenInjector.injectPrinterManager(target, printerManager.get())
        BlockerScreenInjector.injectSharedPrefs(target, prefs.get())
    }

    /**
     * BlockerActivity gets the same audio pair as OrdersBaseActivity, audioManager and
     * alertSoundPlayer, after its BaseActivity logger.
     */
    override fun inject(target: BlockerActivity) {
        inject(target as BaseActivity)
        BlockerActivityInjector.injectAnalyticsLogWrapper(target, analytics.get())
        BlockerActivityInjector.injectAudioManager(target, audioManager.get())
        BlockerActivityInjector.injectAudioNotification(target, alertSoundPlayer.get())
        BlockerActivityInjector.injectSharedPreferences(target, prefs.get())
    }

    /**
     * The battery receiver gets the same batteryMonitor that DashboardViewModel and
     * BatteryCheckService receive.
     */
    override fun inject(target: BatteryReceiver) {
        BatteryListenerInjector.injectBatteryNotificationManager(target, batteryMonitor.get())
    }

    /**
     * The receiver gets the one locationTrackingManager, built over locationClient, prefs and
     * analytics.
     */
    override fun inject(target: LocationUpdatesReceiver) {
        LocationInjector.injectLocationTrackingManager(target, locationTrackingManager.get())
    }

    /**
     * Only this service receives remoteConfigManager.
     */
    override fun inject(target: FirebaseRemoteConfigSyncService) {
        RemoteConfigSyncServiceInjector.injectFirebaseRemoteConfigManager(target, remoteConfigManager.get())
    }

    /**
     * FirebaseNotificationService gets twelve fields. If it is injected before any screen, this
     * call builds most of the graph, including notificationController, storeMenuRepository and
     * deviceInfoReporter.
     */
    override fun inject(target: FirebaseNotificationService) {
        FirebaseNotificationServiceInjector.injectAnalyticsLogWrapper(target, analytics.get())
        FirebaseNotificationServiceInjector.injectAppUpdateRepository(target, updateConfigRepository.get())
        FirebaseNotificationServiceInjector.injectJobStateController(target, jobStore.get())
        FirebaseNotificationServiceInjector.injectJobSyncManager(target, jobSyncManager.get())
        FirebaseNotificationServiceInjector.injectNotificationRepository(target, notificationController.get())
        FirebaseNotificationServiceInjector.injectPlaceManager(target, placeRepository.get())
        FirebaseNotificationServiceInjector.injectPrinterManager(target, printerManager.get())
        FirebaseNotificationServiceInjector.injectSharedPreferences(target, prefs.get())
        FirebaseNotificationServiceInjector.injectStoreMenuRepository(target, storeMenuRepository.get())
        FirebaseNotificationServiceInjector.injectTelemetryManager(target, deviceInfoReporter.get())
        FirebaseNotificationServiceInjector.injectThrottleRepository(target, throttleRepository.get())
        FirebaseNotificationServiceInjector.injectTokenRegistrationManager(target, tokenRegistrar.get())
    }

    /**
     * DebugActivity has only the BaseActivity logger.
     */
    override fun inject(target: DebugActivity) = inject(target as BaseActivity)

    /**
     * The settings activity gets only the BaseActivity and OrdersBaseActivity fields.
     */
    override fun inject(target: StoreSettingsActivity) = inject(target as OrdersBaseActivity)

    /**
     * variantRepository is built over variantDao, which shares appDatabase with the other DAOs.
     */
    override fun inject(target: StoreSettingsViewModel) {
        StoreSettingsFieldSetters.injectAnalyticsLogWrapper(target, analytics.get())
        StoreSettingsFieldSetters.injectVariantRepository(target, variantRepository.get())
    }

    /**
     * The first injection here builds completedJobCache from jobsApi, completedJobStore and prefs.
     */
    override fun inject(target: CompletedJobsViewModel) {
        CompletedJobsViewModelInjector.injectCompletedJobsManager(target, completedJobCache.get())
    }

    /**
     * The view model gets authRepository and promotionRepository, which reach retrofitAuth and
     * retrofitBazaar respectively.
     */
    override fun inject(target: PromotionsViewModel) {
        PromoInjector.injectAuthService(target, authRepository.get())
        PromoInjector.injectPromotionsManager(target, promotionRepository.get())
    }

    override fun inject(target: PromotionsActivity) = inject(target as OrdersBaseActivity)

    /**
     * The dialog gets the tracker and prefs only.
     */
    override fun inject(target: HelpSupportDialog) {
        HelpSupportTrackingInjector.injectAnalyticsLogWrapper(target, analytics.get())
        HelpSupportTrackingInjector.injectSharedPrefs(target, prefs.get())
    }

    /**
     * HelpSupportViewModel receives the raw countryHolder and also countryInfoRepository, which is
     * built over that same holder.
     */
    override fun inject(target: HelpSupportViewModel) {
        HelpSupportFieldInjector.injectAppData(target, countryHolder.get())
        HelpSupportFieldInjector.injectMetadataInfoManager(target, countryInfoRepository.get())
    }

    override fun inject(target: ForegroundCheckService) {
        ForegroundCheckServiceInjector.injectAnalyticsLogWrapper(target, analytics.get())
    }

    /**
     * UpdateCheckViewModel's properties are assigned directly rather than through an injector
     * helper, so each one must be a settable property. Ten are set here.
     */
    override fun inject(target: UpdateCheckViewModel) {
        target.loginSessionUtil = loginManager.get()
        target.experimentsManager = experimentRepository.get()
        target.metadataInfoManager = countryInfoRepository.get()
        target.placeManager = placeRepository.get()
        target.locationTrackingManager = locationTrackingManager.get()
        target.sharedPrefs = prefs.get()
        target.analyticsLogWrapper = analytics.get()
        target.audioManager = audioManager.get()
        target.appUpdateRepository = updateConfigRepository.get()
        target.jobStateController = jobStore.get()
    }

    /**
     * The kiosk activity's sync manager field is set to placeRepository, after the BaseActivity
     * logger.
     */
    override fun inject(target: EnableKioskModeActivity) {
        inject(target as BaseActivity)
        KioskActivityInjector.injectSyncManager(target, placeRepository.get())
    }

    /**
     * The toolbar model field takes kinesisReporter and the notifier field takes
     * notificationController.
     */
    override fun inject(target: ToolbarViewModel) {
        ToolbarInjector.setToolbarModel(target, kinesisReporter.get())
        ToolbarInjector.setToolbarNotifier(target, notificationController.get())
    }

    /**
     * ThrottleViewModel shares placeRepository and throttleRepository with the dashboard and the
     * notification service.
     */
    override fun inject(target: ThrottleViewModel) {
        SyncJobInjector.injectPlaceManager(target, placeRepository.get())
        SyncJobInjector.injectThrottleRepository(target, throttleRepository.get())
    }

    /**
     * The store hours activity gets only the inherited fields.
     */
    override fun inject(target: StoreHoursActivity) = inject(target as OrdersBaseActivity)

    /**
     * OnBoardViewModel gets onBoardRepository, which shares onBoardService with logoutManager, so
     * both run over one authApi2 chain.
     */
    override fun inject(target: OnBoardViewModel) {
        OnBoardInjector.injectCrashlyticsLogger(target, crashReporter.get())
        OnBoardInjector.injectJobSyncManager(target, jobSyncManager.get())
        OnBoardInjector.injectLocationTrackingManager(target, locationTrackingManager.get())
        OnBoardInjector.injectMerchantAppData(target, countryHolder.get())
        OnBoardInjector.injectOnBoardManager(target, onBoardRepository.get())
        OnBoardInjector.injectPrinterPrefs(target, printerPreferences.get())
    }

    /**
     * OnBoardActivity adds the tracker and deviceInfoReporter after the BaseActivity logger.
     */
    override fun inject(target: OnBoardActivity) {
        inject(target as BaseActivity)
        OnBoardActivityInjector.injectAnalyticsLogWrapper(target, analytics.get())
        OnBoardActivityInjector.injectTelemetryManager(target, deviceInfoReporter.get())
    }

    /**
     * The status service shares onBoardRepository with OnBoardViewModel.
     */
    override fun inject(target: OnBoardStatusService) {
        OnBoardStatusServiceInjector.injectOnBoardManager(target, onBoardRepository.get())
    }

    /**
     * JobListViewModel receives jobsCache itself, the cache that jobStore is built on, rather than
     * jobStore.
     */
    override fun inject(target: JobListViewModel) {
        JobListInjector.injectIssuesRepository(target, issueRepository.get())
        JobListInjector.injectJobsRepository(target, jobsCache.get())
        JobListInjector.injectPrepTimeManager(target, prepTimeRepository.get())
    }

    /**
     * SplashActivity needs only the BaseActivity logger.
     */
    override fun inject(target: SplashActivity) = inject(target as BaseActivity)

    /**
     * The menu activity gets the OrdersBaseActivity fields and nothing of its own.
     */
    override fun inject(target: StoreMenuActivity) = inject(target as OrdersBaseActivity)

    /**
     * Everything the menu view model uses comes with DashboardViewModel.
     */
    override fun inject(target: StoreMenuViewModel) {
    }

    /**
     * The auto-confirm fragment shares jobStore with the dashboard.
     */
    override fun inject(target: AutoConfirmBlockerFragment) {
        FieldInjector.injectAnalyticsLogWrapper(target, analytics.get())
        FieldInjector.injectJobManager(target, jobStore.get())
    }

    /**
     * FeedbackViewModel takes feedbackRepository, built over firebaseDatabase and the Application,
     * and the firebaseAuth provider from the module.
     */
    override fun inject(target: FeedbackViewModel) {
        FieldSetters.injectFeedbackRepository(target, feedbackRepository.get())
        FieldSetters.injectFirebaseAuthManager(target, firebaseAuth.get())
    }

    /**
     * The job list activity gets only the inherited fields.
     */
    override fun inject(target: JobListActivity) = inject(target as OrdersBaseActivity)

    /**
     * Everything the food fight view model uses comes with DashboardViewModel.
     */
    override fun inject(target: FoodFightViewModel) {
    }

    /**
     * The promo type fragment gets only the tracker.
     */
    override fun inject(target: SetPromoTypeFragment) {
        DiscountInjector.injectAnalyticsLogWrapper(target, analytics.get())
    }

    /**
     * InsightsViewModel gets nine fields. setInsightsRepository takes experimentRepository, while
     * setInsightsDataSource takes insightsRepository, built over metricsRepository and
     * retrofitIllume.
     */
    override fun inject(target: InsightsViewModel) {
        InsightsViewModelInjector.setNavigator(target, analytics.get())
        InsightsViewModelInjector.setSessionStore(target, authRepository.get())
        InsightsViewModelInjector.setInsightsRepository(target, experimentRepository.get())
        InsightsViewModelInjector.setFoodFightRepository(target, foodFightRepository.get())
        InsightsViewModelInjector.setInsightsDataSource(target, insightsRepository.get())
        InsightsViewModelInjector.setSyncManager(target, placeRepository.get())
        InsightsViewModelInjector.setPrepTimeSettings(target, prepTimeRepository.get())
        InsightsViewModelInjector.setInsightsPrefs(target, prefs.get())
        InsightsViewModelInjector.setStoreHoursRepository(target, storeHoursManager.get())
    }

    /**
     * The fragment gets only the tracker and prefs.
     */
    override fun inject(target: InsightsFragment) {
        InsightsInjector.setTracker(target, analytics.get())
        InsightsInjector.setSettingsStore(target, prefs.get())
    }

    /**
     * The heartbeat service shares jobStore, jobSyncManager and openPromptManager with the
     * dashboard, so both work on the same instances.
     */
    override fun inject(target: JobSyncHeartbeatService) {
        JobSyncHeartbeatServiceInjector.injectUpdateManager(target, updateConfigRepository.get())
        JobSyncHeartbeatServiceInjector.injectAudioManager(target, audioManager.get())
        JobSyncHeartbeatServiceInjector.injectAudioNotification(target, alertSoundPlayer.get())
        JobSyncHeartbeatServiceInjector.injectStoreStatus(target, experimentRepository.get())
        JobSyncHeartbeatServiceInjector.injectJobStateController(target, jobStore.get())
        JobSyncHeartbeatServiceInjector.injectJobSyncManager(target, jobSyncManager.get())
        JobSyncHeartbeatServiceInjector.injectMerchantOpenPromptRepository(target, openPromptManager.get())
        JobSyncHeartbeatServiceInjector.injectPlaceManager(target, placeRepository.get())
        JobSyncHeartbeatServiceInjector.injectPrinterManager(target, printerManager.get())
        JobSyncHeartbeatServiceInjector.injectSharedPrefs(target, prefs.get())
    }

    /**
     * StoreSyncService is the only inject target that uses syncTimestampRepository, and through it
     * the sync delegate DAO.
     */
    override fun inject(target: StoreSyncService) {
        StoreSyncServiceInjector.injectAnalyticsLogWrapper(target, analytics.get())
        StoreSyncServiceInjector.injectAppUpdateRepository(target, updateConfigRepository.get())
        StoreSyncServiceInjector.injectSyncManager(target, experimentRepository.get())
        StoreSyncServiceInjector.injectPlaceManager(target, placeRepository.get())
        StoreSyncServiceInjector.injectPrepTimeManager(target, prepTimeRepository.get())
        StoreSyncServiceInjector.injectSharedPreferences(target, prefs.get())
        StoreSyncServiceInjector.injectSyncTimeRepository(target, syncTimestampRepository.get())
        StoreSyncServiceInjector.injectTelemetryManager(target, deviceInfoReporter.get())
    }

    /**
     * The open/close service gets jobStore and placeRepository only.
     */
    override fun inject(target: SetStoreOpenCloseService) {
        SetStoreOpenCloseServiceInjector.injectJobManager(target, jobStore.get())
        SetStoreOpenCloseServiceInjector.injectPlaceManager(target, placeRepository.get())
    }

    /**
     * The battery service shares batteryMonitor with BatteryReceiver and DashboardViewModel.
     */
    override fun inject(target: BatteryCheckService) {
        BatteryCheckServiceInjector.injectAnalyticsLogWrapper(target, analytics.get())
        BatteryCheckServiceInjector.injectBatteryManager(target, batteryMonitor.get())
    }

    /**
     * The job service receives the same kinesisReporter that the toolbar and JobSyncManager use.
     */
    override fun inject(target: KinesisJobSyncJobService) {
        KinesisJobSyncJobServiceInjector.injectKinesisManager(target, kinesisReporter.get())
    }

    /**
     * The store hours view model gets storeHoursManager, built over storeHoursRepo, hoursApi and
     * analytics.
     */
    override fun inject(target: StoreHoursViewModel) {
        StoreHoursFieldInjector.injectJobSyncManager(target, jobSyncManager.get())
        StoreHoursFieldInjector.injectStoreHoursManager(target, storeHoursManager.get())
    }

    override fun inject(target: StoreSettingsFragment) {
        CallbackFieldSetter.injectAnalyticsLogWrapper(target, analytics.get())
    }

    /**
     * PrepTimeViewModel receives prepTimeRepository, the wrapper over prepTimeRepo.
     */
    override fun inject(target: PrepTimeViewModel) {
        StoreSettingsInjector.injectAnalyticsLogWrapper(target, analytics.get())
        StoreSettingsInjector.injectPlaceManager(target, placeRepository.get())
        StoreSettingsInjector.injectPrepTimeManager(target, prepTimeRepository.get())
    }

    override fun inject(target: AppUpgradedReceiver) {
        AppUpgradedReceiverInjector.injectUpdateTracker(target, analytics.get())
    }

    /**
     * The migration carousel and intro fragments get only the tracker, each through its own
     * injector helper.
     */
    override fun inject(target: UberMigrationCarouselFragment) {
        UberMigrationViewInjector.injectAnalyticsLogWrapper(target, analytics.get())
    }

    override fun inject(target: UberMigrationIntroFragment) {
        UberMigrationPromptInjector.injectAnalyticsLogWrapper(target, analytics.get())
    }

    /**
     * Both dialog fragments imported from the migration package get only the tracker, through
     * different injector helpers.
     */
    override fun inject(target: HelpSupportDialogFragment) {
        UberMigrationCallInjector.injectAnalyticsLogWrapper(target, analytics.get())
    }

    override fun inject(target: HelpSupportDialogFragment2) {
        UberMigrationStatusInjector.injectAnalyticsLogWrapper(target, analytics.get())
    }

    /**
     * HelpCenterDialogFragment is the import alias for the dialog package's
     * HelpSupportDialogFragment. This overload is therefore separate from the migration-package
     * one above.
     */
    override fun inject(target: HelpCenterDialogFragment) {
        ViewModelInjector.injectAnalyticsLogWrapper(target, analytics.get())
        ViewModelInjector.injectSharedPrefs(target, prefs.get())
    }

    override fun inject(target: UberScheduleCallActivity) {
        UberScheduleCallActivityInjector.injectAnalyticsLogWrapper(target, analytics.get())
    }

    /**
     * The onboarding fragment gets the tracker and prefs.
     */
    override fun inject(target: OnBoardFragment) {
        OnBoardFragmentInjector.injectAnalyticsLogWrapper(target, analytics.get())
        OnBoardFragmentInjector.injectSharedPrefs(target, prefs.get())
    }

    /*
     * The named methods of MerchantComponent, each for the class of its parameter.
     */

    override fun injectBaseActivity(activity: BaseActivity) = inject(activity)
    /**
     * Each named method forwards by its parameter's static type, which Kotlin resolves at compile
     * time. injectBaseActivity above always runs the BaseActivity overload, so an
     * OrdersBaseActivity passed there receives only the logger.
     */
    override fun injectCompletedJobsActivity(activity: CompletedJobsActivity) = inject(activity)

    /**
     * The application has no injected fields.
     */
    override fun injectMerchantApplication(app: MerchantApplication) {
    }

    /**
     * This fills the fields of whatever JobSyncManager is passed in, whether or not it is the
     * jobSyncManager instance this component built.
     */
    override fun injectJobSyncManager(jobManager: JobSyncManager) = inject(jobManager)
    override fun injectInternalToolsActivity(activity: InternalToolsActivity) = inject(activity)
    override fun injectLoginManager(target: LoginManager) = inject(target)
    override fun injectPrinterJobCheckService(target: PrinterJobCheckService) = inject(target)
    override fun injectBootCompletedReceiver(target: BootCompletedReceiver) = inject(target)
    override fun injectOrdersNotificationScreen(target: OrdersNotificationScreen) = inject(target)
    override fun injectJobSyncAlarmBroadcastReceiver(target: JobSyncAlarmBroadcastReceiver) = inject(target)
    override fun injectJobSyncStarterService(target: JobSyncStarterService) = inject(target)
    override fun injectCompletedJobManifestFragment(target: CompletedJobManifestFragment) = inject(target)
    override fun injectJobManifestFragment(target: JobManifestFragment) = inject(target)
    override fun injectBlockerViewModel(target: BlockerViewModel) = inject(target)
    override fun injectBlockerActivity(target: BlockerActivity) = inject(target)
    override fun injectBatteryReceiver(target: BatteryReceiver) = inject(target)
    override fun injectLocationUpdatesReceiver(target: LocationUpdatesReceiver) = inject(target)
    override fun injectFirebaseRemoteConfigSyncService(target: FirebaseRemoteConfigSyncService) = inject(target)
    override fun injectFirebaseNotificationService(target: FirebaseNotificationService) = inject(target)
    override fun injectDebugActivity(target: DebugActivity) = inject(target)
    override fun injectStoreSettingsActivity(target: StoreSettingsActivity) = inject(target)
    override fun injectStoreSettingsViewModel(target: StoreSettingsViewModel) = inject(target)
    override fun injectCompletedJobsViewModel(target: CompletedJobsViewModel) = inject(target)
    override fun injectPromotionsViewModel(target: PromotionsViewModel) = inject(target)
    override fun injectPromotionsActivity(target: PromotionsActivity) = inject(target)
    override fun injectHelpSupportDialog(target: HelpSupportDialog) = inject(target)
    override fun injectHelpSupportViewModel(target: HelpSupportViewModel) = inject(target)
    override fun injectForegroundCheckService(target: ForegroundCheckService) = inject(target)
    override fun injectUpdateCheckViewModel(target: UpdateCheckViewModel) = inject(target)
    override fun injectEnableKioskModeActivity(target: EnableKioskModeActivity) = inject(target)
    override fun injectToolbarViewModel(target: ToolbarViewModel) = inject(target)
    override fun injectThrottleViewModel(target: ThrottleViewModel) = inject(target)
    override fun injectStoreHoursActivity(target: StoreHoursActivity) = inject(target)
    override fun injectOnBoardViewModel(target: OnBoardViewModel) = inject(target)
    override fun injectOnBoardActivity(target: OnBoardActivity) = inject(target)
    override fun injectOnBoardStatusService(target: OnBoardStatusService) = inject(target)
    override fun injectJobListViewModel(target: JobListViewModel) = inject(target)
    override fun injectSplashActivity(target: SplashActivity) = inject(target)
    override fun injectStoreMenuActivity(target: StoreMenuActivity) = inject(target)
    override fun injectStoreMenuViewModel(target: StoreMenuViewModel) = inject(target)
    override fun injectAutoConfirmBlockerFragment(target: AutoConfirmBlockerFragment) = inject(target)
    override fun injectFeedbackViewModel(target: FeedbackViewModel) = inject(target)
    /**
     * This runs the OrdersBaseActivity overload, which itself calls the BaseActivity one, so one
     * call fills both levels.
     */
    override fun injectOrdersBaseActivity(target: OrdersBaseActivity) = inject(target)
    override fun injectDashboardViewModel(target: DashboardViewModel) = inject(target)
    override fun injectJobListActivity(target: JobListActivity) = inject(target)
    override fun injectFoodFightViewModel(target: FoodFightViewModel) = inject(target)
    override fun injectSetPromoTypeFragment(target: SetPromoTypeFragment) = inject(target)
    override fun injectInsightsViewModel(target: InsightsViewModel) = inject(target)
    override fun injectInsightsFragment(target: InsightsFragment) = inject(target)
    override fun injectJobSyncHeartbeatService(target: JobSyncHeartbeatService) = inject(target)
    override fun injectStoreSyncService(target: StoreSyncService) = inject(target)
    override fun injectSetStoreOpenCloseService(target: SetStoreOpenCloseService) = inject(target)
    override fun injectBatteryCheckService(target: BatteryCheckService) = inject(target)
    override fun injectKinesisJobSyncJobService(target: KinesisJobSyncJobService) = inject(target)
    override fun injectStoreHoursViewModel(target: StoreHoursViewModel) = inject(target)
    override fun injectStoreSettingsFragment(target: StoreSettingsFragment) = inject(target)
    override fun injectPrepTimeViewModel(target: PrepTimeViewModel) = inject(target)
    override fun injectAppUpgradedReceiver(target: AppUpgradedReceiver) = inject(target)
    override fun injectUberMigrationCarouselFragment(target: UberMigrationCarouselFragment) = inject(target)
    override fun injectUberMigrationIntroFragment(target: UberMigrationIntroFragment) = inject(target)
    override fun injectHelpSupportDialogFragment(target: HelpSupportDialogFragment) = inject(target)
    override fun injectUberScheduleCallActivity(target: UberScheduleCallActivity) = inject(target)
    /**
     * Like the others, this forwarder adds nothing. A new injected class needs an inject overload
     * above and, if MerchantComponent names it, a forwarder here.
     */
    override fun injectOnBoardFragment(target: OnBoardFragment) = inject(target)
}
