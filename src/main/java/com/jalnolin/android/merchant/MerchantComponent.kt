/*
 * Declares injection for many classes in two forms: a named method per class, and an overloaded
 * inject whose overload Kotlin picks from the argument's static type at compile time. Most classes
 * appear in both forms, so either call style works for them. The two lists are separate
 * declarations and neither is derived from the other, so a class listed in only one form can only
 * be injected that way. Nothing here holds state; each method just receives its target.
 */
package com.jalnolin.android.merchant

import com.jalnolin.android.merchant.base.BaseActivity
import com.jalnolin.android.merchant.base.DashboardViewModel
import com.jalnolin.android.merchant.base.OrdersBaseActivity
import com.jalnolin.android.merchant.battery.BatteryCheckService
import com.jalnolin.android.merchant.battery.BatteryReceiver
import com.jalnolin.android.merchant.blocker.BlockerActivity
import com.jalnolin.android.merchant.blocker.BlockerViewModel
import com.jalnolin.android.merchant.blocker.ubermigration.HelpSupportDialogFragment
import com.jalnolin.android.merchant.blocker.ubermigration.HelpSupportDialogFragment2
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationCarouselFragment
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationIntroFragment
import com.jalnolin.android.merchant.blocker.ubermigration.UberScheduleCallActivity
import com.jalnolin.android.merchant.autoconfirm.AutoConfirmBlockerFragment
import com.jalnolin.android.merchant.completed.CompletedJobManifestFragment
import com.jalnolin.android.merchant.completed.CompletedJobsActivity
import com.jalnolin.android.merchant.completed.CompletedJobsViewModel
import com.jalnolin.android.merchant.debug.DebugActivity
import com.jalnolin.android.merchant.feedback.FeedbackViewModel
import com.jalnolin.android.merchant.firebase.FirebaseNotificationService
import com.jalnolin.android.merchant.firebase.FirebaseRemoteConfigSyncService
import com.jalnolin.android.merchant.foodfight.FoodFightViewModel
import com.jalnolin.android.merchant.helpsupport.HelpSupportDialog
import com.jalnolin.android.merchant.helpsupport.HelpSupportViewModel
import com.jalnolin.android.merchant.jobs.JobListActivity
import com.jalnolin.android.merchant.jobs.insights.InsightsFragment
import com.jalnolin.android.merchant.jobs.insights.InsightsViewModel
import com.jalnolin.android.merchant.jobs.list.JobListViewModel
import com.jalnolin.android.merchant.jobs.manifest.JobManifestFragment
import com.jalnolin.android.merchant.jobs.throttle.ThrottleViewModel
import com.jalnolin.android.merchant.location.LocationUpdatesReceiver
import com.jalnolin.android.merchant.login.InternalToolsActivity
import com.jalnolin.android.merchant.login.LoginManager
import com.jalnolin.android.merchant.notification.OrdersNotificationScreen
import com.jalnolin.android.merchant.onboard.EnableKioskModeActivity
import com.jalnolin.android.merchant.onboard.OnBoardActivity
import com.jalnolin.android.merchant.onboard.OnBoardFragment
import com.jalnolin.android.merchant.onboard.OnBoardStatusService
import com.jalnolin.android.merchant.onboard.OnBoardViewModel
import com.jalnolin.android.merchant.printer.PrinterJobCheckService
import com.jalnolin.android.merchant.promos.PromotionsActivity
import com.jalnolin.android.merchant.promos.PromotionsViewModel
import com.jalnolin.android.merchant.promos.discount.SetPromoTypeFragment
import com.jalnolin.android.merchant.receiver.BootCompletedReceiver
import com.jalnolin.android.merchant.receiver.JobSyncAlarmBroadcastReceiver
import com.jalnolin.android.merchant.storehours.StoreHoursActivity
import com.jalnolin.android.merchant.storehours.StoreHoursViewModel
import com.jalnolin.android.merchant.storemenu.StoreMenuActivity
import com.jalnolin.android.merchant.storemenu.StoreMenuViewModel
import com.jalnolin.android.merchant.storesettings.StoreSettingsActivity
import com.jalnolin.android.merchant.storesettings.StoreSettingsFragment
import com.jalnolin.android.merchant.storesettings.StoreSettingsViewModel
import com.jalnolin.android.merchant.storesettings.injection.PrepTimeViewModel
import com.jalnolin.android.merchant.sync.ForegroundCheckService
import com.jalnolin.android.merchant.sync.JobSyncHeartbeatService
import com.jalnolin.android.merchant.sync.JobSyncManager
import com.jalnolin.android.merchant.sync.JobSyncStarterService
import com.jalnolin.android.merchant.sync.KinesisJobSyncJobService
import com.jalnolin.android.merchant.sync.SetStoreOpenCloseService
import com.jalnolin.android.merchant.sync.StoreSyncService
import com.jalnolin.android.merchant.toolbar.ToolbarViewModel
import com.jalnolin.android.merchant.update.UpdateCheckViewModel
import com.jalnolin.android.merchant.updates.AppUpgradedReceiver

/**
 * Each method fills in the dependencies of the one object passed to it. Each class that needs
 * injection gets its own method taking that exact class.
 */
interface MerchantComponent {
    /**
     * Named form; each class in this list except MerchantApplication also has an inject overload
     * below.
     */
    fun injectBaseActivity(activity: BaseActivity)
    fun injectCompletedJobsActivity(activity: CompletedJobsActivity)
    /**
     * MerchantApplication has no inject overload, so this named method is the only way to inject
     * it; like SplashActivity, it needs no import because it is in this interface's package.
     */
    fun injectMerchantApplication(app: MerchantApplication)
    /**
     * Parameter names differ across these methods (activity, app, jobManager, target); they matter
     * only to a caller passing arguments by name, not to which method runs.
     */
    fun injectJobSyncManager(jobManager: JobSyncManager)
    fun injectInternalToolsActivity(activity: InternalToolsActivity)
    fun injectLoginManager(target: LoginManager)
    fun injectPrinterJobCheckService(target: PrinterJobCheckService)
    fun injectBootCompletedReceiver(target: BootCompletedReceiver)
    fun injectOrdersNotificationScreen(target: OrdersNotificationScreen)
    fun injectJobSyncAlarmBroadcastReceiver(target: JobSyncAlarmBroadcastReceiver)
    fun injectJobSyncStarterService(target: JobSyncStarterService)
    fun injectCompletedJobManifestFragment(target: CompletedJobManifestFragment)
    fun injectJobManifestFragment(target: JobManifestFragment)
    fun injectBlockerViewModel(target: BlockerViewModel)
    fun injectBlockerActivity(target: BlockerActivity)
    fun injectBatteryReceiver(target: BatteryReceiver)
    fun injectLocationUpdatesReceiver(target: LocationUpdatesReceiver)
    fun injectFirebaseRemoteConfigSyncService(target: FirebaseRemoteConfigSyncService)
    fun injectFirebaseNotificationService(target: FirebaseNotificationService)
    fun injectDebugActivity(target: DebugActivity)
    fun injectStoreSettingsActivity(target: StoreSettingsActivity)
    fun injectStoreSettingsViewModel(target: StoreSettingsViewModel)
    fun injectCompletedJobsViewModel(target: CompletedJobsViewModel)
    fun injectPromotionsViewModel(target: PromotionsViewModel)
    fun injectPromotionsActivity(target: PromotionsActivity)
    fun injectHelpSupportDialog(target: HelpSupportDialog)
    fun injectHelpSupportViewModel(target: HelpSupportViewModel)
    fun injectForegroundCheckService(target: ForegroundCheckService)
    fun injectUpdateCheckViewModel(target: UpdateCheckViewModel)
    fun injectEnableKioskModeActivity(target: EnableKioskModeActivity)
    fun injectToolbarViewModel(target: ToolbarViewModel)
    fun injectThrottleViewModel(target: ThrottleViewModel)
    fun injectStoreHoursActivity(target: StoreHoursActivity)
    fun injectOnBoardViewModel(target: OnBoardViewModel)
    fun injectOnBoardActivity(target: OnBoardActivity)
    fun injectOnBoardStatusService(target: OnBoardStatusService)
    fun injectJobListViewModel(target: JobListViewModel)
    fun injectSplashActivity(target: SplashActivity)
    fun injectStoreMenuActivity(target: StoreMenuActivity)
    fun injectStoreMenuViewModel(target: StoreMenuViewModel)
    fun injectAutoConfirmBlockerFragment(target: AutoConfirmBlockerFragment)
    fun injectFeedbackViewModel(target: FeedbackViewModel)
    /**
     * OrdersBaseActivity and BaseActivity each have their own named method, so the caller chooses
     * which one runs explicitly instead of through overload resolution.
     */
    fun injectOrdersBaseActivity(target: OrdersBaseActivity)
    fun injectDashboardViewModel(target: DashboardViewModel)
    fun injectJobListActivity(target: JobListActivity)
    fun injectFoodFightViewModel(target: FoodFightViewModel)
    fun injectSetPromoTypeFragment(target: SetPromoTypeFragment)
    fun injectInsightsViewModel(target: InsightsViewModel)
    fun injectInsightsFragment(target: InsightsFragment)
    fun injectJobSyncHeartbeatService(target: JobSyncHeartbeatService)
    fun injectStoreSyncService(target: StoreSyncService)
    fun injectSetStoreOpenCloseService(target: SetStoreOpenCloseService)
    fun injectBatteryCheckService(target: BatteryCheckService)
    fun injectKinesisJobSyncJobService(target: KinesisJobSyncJobService)
    fun injectStoreHoursViewModel(target: StoreHoursViewModel)
    fun injectStoreSettingsFragment(target: StoreSettingsFragment)
    fun injectPrepTimeViewModel(target: PrepTimeViewModel)
    fun injectAppUpgradedReceiver(target: AppUpgradedReceiver)
    fun injectUberMigrationCarouselFragment(target: UberMigrationCarouselFragment)
    fun injectUberMigrationIntroFragment(target: UberMigrationIntroFragment)
    /**
     * The parameter is the HelpSupportDialogFragment imported from blocker.ubermigration; the
     * class of the same simple name in the dialog package has no named method and is reachable
     * only through its qualified inject overload.
     */
    fun injectHelpSupportDialogFragment(target: HelpSupportDialogFragment)
    fun injectUberScheduleCallActivity(target: UberScheduleCallActivity)
    /**
     * A new class needs an entry here and one among the overloads separately if both call styles
     * should compile for it.
     */
    fun injectOnBoardFragment(target: OnBoardFragment)

    /*
     * The inject form the callers use: each passes `this`, and the overload taking that class runs.
     */
    fun inject(target: BaseActivity)
    /**
     * Kotlin picks the most specific overload that accepts the argument's static type, so an
     * OrdersBaseActivity argument lands here even where the BaseActivity overload would also
     * accept it, and declaration order has no effect. A subclass without its own overload resolves
     * to its nearest supertype's overload, so only what the implementation does for that supertype
     * runs.
     */
    fun inject(target: OrdersBaseActivity)
    /**
     * A target whose static type matches none of these overloads, directly or through a supertype,
     * fails to compile rather than failing at run time.
     */
    fun inject(target: DashboardViewModel)
    fun inject(target: CompletedJobsActivity)
    fun inject(target: JobSyncManager)
    fun inject(target: InternalToolsActivity)
    fun inject(target: LoginManager)
    fun inject(target: PrinterJobCheckService)
    fun inject(target: BootCompletedReceiver)
    fun inject(target: OrdersNotificationScreen)
    fun inject(target: JobSyncAlarmBroadcastReceiver)
    fun inject(target: JobSyncStarterService)
    fun inject(target: CompletedJobManifestFragment)
    fun inject(target: JobManifestFragment)
    fun inject(target: BlockerViewModel)
    fun inject(target: BlockerActivity)
    fun inject(target: BatteryReceiver)
    fun inject(target: LocationUpdatesReceiver)
    fun inject(target: FirebaseRemoteConfigSyncService)
    fun inject(target: FirebaseNotificationService)
    fun inject(target: DebugActivity)
    fun inject(target: StoreSettingsActivity)
    fun inject(target: StoreSettingsViewModel)
    fun inject(target: CompletedJobsViewModel)
    fun inject(target: PromotionsViewModel)
    fun inject(target: PromotionsActivity)
    fun inject(target: HelpSupportDialog)
    fun inject(target: HelpSupportViewModel)
    fun inject(target: ForegroundCheckService)
    fun inject(target: UpdateCheckViewModel)
    fun inject(target: EnableKioskModeActivity)
    fun inject(target: ToolbarViewModel)
    fun inject(target: ThrottleViewModel)
    fun inject(target: StoreHoursActivity)
    fun inject(target: OnBoardViewModel)
    fun inject(target: OnBoardActivity)
    fun inject(target: OnBoardStatusService)
    fun inject(target: JobListViewModel)
    fun inject(target: SplashActivity)
    fun inject(target: StoreMenuActivity)
    fun inject(target: StoreMenuViewModel)
    fun inject(target: AutoConfirmBlockerFragment)
    fun inject(target: FeedbackViewModel)
    fun inject(target: JobListActivity)
    fun inject(target: FoodFightViewModel)
    fun inject(target: SetPromoTypeFragment)
    fun inject(target: InsightsViewModel)
    fun inject(target: InsightsFragment)
    fun inject(target: JobSyncHeartbeatService)
    fun inject(target: StoreSyncService)
    fun inject(target: SetStoreOpenCloseService)
    fun inject(target: BatteryCheckService)
    fun inject(target: KinesisJobSyncJobService)
    fun inject(target: StoreHoursViewModel)
    fun inject(target: StoreSettingsFragment)
    fun inject(target: PrepTimeViewModel)
    fun inject(target: AppUpgradedReceiver)
    fun inject(target: UberMigrationCarouselFragment)
    fun inject(target: UberMigrationIntroFragment)
    /**
     * Takes the blocker.ubermigration class imported above; an argument typed as
     * dialog.HelpSupportDialogFragment resolves to the qualified overload instead.
     */
    fun inject(target: HelpSupportDialogFragment)
    /**
     * HelpSupportDialogFragment2 has no named method, so this overload is the only way to inject
     * it.
     */
    fun inject(target: HelpSupportDialogFragment2)
    /**
     * Spelled with its full package because the simple name HelpSupportDialogFragment already
     * means the imported blocker.ubermigration class; this is a different class, with no named
     * method, that gets its own overload.
     */
    fun inject(target: com.jalnolin.android.merchant.dialog.HelpSupportDialogFragment)
    fun inject(target: UberScheduleCallActivity)
    fun inject(target: OnBoardFragment)
}
