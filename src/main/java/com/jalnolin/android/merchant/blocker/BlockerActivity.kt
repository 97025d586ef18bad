/*
 * Shows a full-screen blocker for one use case named in the launching intent: app update,
 * do-not-disturb access, printer error, Knox unenroll guide or the migration guide. onCreate
 * injects dependencies, subscribes to the view model's LiveData and then dispatches the use case.
 * View model events set the hosted fragment's state, log analytics or swap screens. Every fragment
 * getter fills and reuses the one forcedUpdateFragment slot. Fragment callbacks set a result code
 * and end in finishBlocker. For the do-not-disturb screen, a settings content observer closes the
 * blocker once volume rises above zero and stays there for two seconds.
 */
package com.jalnolin.android.merchant.blocker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.autoconfirm.AutoConfirmBlockerFragment
import com.jalnolin.android.merchant.base.BaseActivity
import com.jalnolin.android.merchant.blocker.ubermigration.HelpSupportDialogFragment2
import com.jalnolin.android.merchant.blocker.ubermigration.MigrationState
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationActions
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationAnalyticsEvent
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationCarouselFragment
import com.jalnolin.android.merchant.blocker.ubermigration.UberMigrationIntroFragment
import com.jalnolin.android.merchant.blocker.ubermigration.UberScheduleCallActivity
import com.jalnolin.android.merchant.util.extensions.audioManager
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.util.extensions.toastLong
import com.jalnolin.android.merchant.network.NetworkMetaData
import com.jalnolin.android.merchant.notification.AlertSoundPlayer
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.EventObserver
import com.jalnolin.android.merchant.util.IntentHelper
import com.jalnolin.android.merchant.util.RingerHelper
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_blocker.*

class BlockerActivity : BaseActivity(),
        DndAccessFragment.DndEventListener,
        AppUpdateFragment.EventListener,
        AutoConfirmBlockerFragment.BlockerEventListener,
        KnoxUnenrollGuideFragment.KnoxUnenrollListener,
        UberMigrationActions {

    // Created on first access, which happens in observeViewModel during onCreate, and scoped to
    // this activity.
    private val viewModel by lazy { ViewModelProviders.of(this).get(BlockerViewModel::class.java) }
    // The single fragment slot shared by every get*Fragment method and by showUberMigrationIntro.
    // Its state tells the jobs-refresh, onStart, skip and analytics paths which use case is on
    // screen. Once it is set, later getters return this same instance whatever its type.
    private var forcedUpdateFragment: BlockerFragment? = null
    // Set only when the carousel is added on top of an existing fragment. onStart starts the
    // repeating sound only while this is still null.
    private var uberMigrationFragment: BlockerFragment? = null
    private var volumeObserver: VolumeChangeObserver? = null
    // Set by the carousel event to pair.second != MigrationState.BLACK. It chooses repeating or
    // single playback and decides what Back does when the back stack is empty.
    private var blackBackground = false

    // Handler bound to the looper of the constructing thread. It holds the delayed volume check so
    // that the check can be cancelled when volume drops back to 0.
    private val volumeHandler = Handler()
    // -1 means no reading yet. That counts as not above zero, so the first positive reading
    // already schedules the delayed check.
    private var lastVolume = -1f

    @Inject
    lateinit var analyticsLogWrapper: AnalyticsTracker
    @Inject
    lateinit var audioManager: AudioManager
    @Inject
    lateinit var sharedPreferences: AppPreferences
    @Inject
    lateinit var audioNotification: AlertSoundPlayer

    // A missing extra maps to UNSUPPORTED, which reaches the else branch. Enum valueOf throws
    // IllegalArgumentException for a name that is not a BlockerUseCase constant.
    private fun handleUseCase() {
        // extract from intent
        val useCaseName = intent?.getStringExtra(KEY_BLOCKER_USE_CASE)
        val useCase = if (useCaseName == null) {
            BlockerUseCase.UNSUPPORTED
        } else {
            BlockerUseCase.valueOf(useCaseName)
        }

        // perform use case specific actions
        when (useCase) {
            BlockerUseCase.FORCED_APP_UPDATE,
            BlockerUseCase.REGULAR_APP_UPDATE -> {
                // The time this update screen was shown is saved before the fragment is placed and
                // the view model is told which update case applies.
                sharedPreferences.appUpdateViewTimestamp = System.currentTimeMillis()
                showForcedUpdate()
                viewModel.showAppUpdateBlocker(useCase)
            }
            BlockerUseCase.DND_ACCESS -> {
                showDndFragment()
                viewModel.checkDndAccess()
            }
            BlockerUseCase.KNOX_UNENROLL_GUIDE -> {
                // No fragment is placed yet. The Knox screen appears only when versionLiveData
                // emits the guide source.
                viewModel.loadVersionInfo()
            }
            BlockerUseCase.UBER_MIGRATION_GUIDE_INTRO,
            BlockerUseCase.UBER_MIGRATION_GUIDE_CAROUSEL -> {
                // Both migration cases go full screen here. The actual fragment is chosen later by
                // the carouselLiveData observer.
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
                viewModel.loadMigrationDetails(useCase)
            }
            BlockerUseCase.PRINTER_COVER_OPEN,
            BlockerUseCase.PRINTER_OFFLINE,
            BlockerUseCase.PRINTER_OUT_OF_PAPER,
            BlockerUseCase.PRINTER_UNKNOWN_ERROR -> {
                showPrinterFragment()
                // The fragment is placed first, so that the blockerEvent observer's
                // getPrinterFragment call returns this same instance and updates its state.
                viewModel.postBlockerEvent(useCase)
            }
            BlockerUseCase.PRINTER_CONNECTED_FAIL,
            BlockerUseCase.PRINTER_CONNECTED_SUCCESS -> {
                // nothing to do here
            }
            else -> {
                // This call uses the default arguments, so the activity is not finished here. It
                // only triggers the view model's place-throttle check.
                finishBlocker()
            }
        }
    }

    private fun showForcedUpdate() {
        loadAndReplaceFragment(getForcedUpdateFragment(), R.id.fragmentContainer)
    }

    private fun showPrinterFragment() {
        loadAndReplaceFragment(getPrinterFragment(), R.id.fragmentContainer)
    }

    private fun showDndFragment() {
        // The volume observer is only registered on the DND path, so only this screen can
        // auto-dismiss when volume is raised.
        registerVolumeObserver()
        loadAndReplaceFragment(getDndFragment(), R.id.fragmentContainer)
    }

    private fun showKnoxFragment(guideSource: String) {
        loadAndReplaceFragment(getKnoxFragment(guideSource), R.id.fragmentContainer)
    }

    private fun showUberMigrationIntro() {
        // With an empty slot, the carousel (newInstance(true)) replaces the container and becomes
        // forcedUpdateFragment. Otherwise the current fragment is hidden and a carousel
        // (newInstance(false)) is added with a back-stack entry. Back then pops to the hidden
        // fragment through onBackPressed's backStackEntryCount check.
        val currentFragment = forcedUpdateFragment
        if (currentFragment == null) {
            loadAndReplaceFragment(UberMigrationCarouselFragment.newInstance(true).also {
                forcedUpdateFragment = it
            }, R.id.fragmentContainer)
        } else {
            val carouselFragment = UberMigrationCarouselFragment.newInstance(false)
            uberMigrationFragment = carouselFragment
            supportFragmentManager.beginTransaction().apply {
                hide(currentFragment)
                add(R.id.fragmentContainer, carouselFragment,
                        UberMigrationCarouselFragment.TAG)
                addToBackStack(null)
                commit()
            }
        }
    }

    private fun showUberMigrationCarousel() {
        // Creates an UberMigrationIntroFragment only when the slot is empty; otherwise the
        // existing slot fragment is shown.
        loadAndReplaceFragment(getUberMigrationFragment(), R.id.fragmentContainer)
    }

    private fun setupWifiButton() {
        wifiSettingsButton.setOnClickListener {
            IntentHelper.openWifiSettings(this)
        }
    }

    private fun observeViewModel() {
        // Each of the first three observers writes state into whatever fragment its getter
        // returns. It then logs that the screen was shown for the same use case.
        viewModel.dndAccessEvent.observe(this, Observer { useCase ->
            getDndFragment().state = useCase
            analyticsLogWrapper.trackBlockerScreenShown(useCase)
        })
        viewModel.appUpdateEvent.observe(this, Observer { useCase ->
            getForcedUpdateFragment().state = useCase
            analyticsLogWrapper.trackBlockerScreenShown(useCase)
        })
        viewModel.blockerEvent.observe(this, Observer { useCase ->
            getPrinterFragment().state = useCase
            analyticsLogWrapper.trackBlockerScreenShown(useCase)
        })
        // A new job dismisses the blocker unless a printer use case is showing. For a DND state
        // the skip timestamp is stamped with the current time first. Then the result is
        // RESULT_CANCELED and finishBlocker runs its throttle check. An empty slot counts as
        // UNSUPPORTED and also dismisses.
        viewModel.jobsRefreshEvent.observe(this, Observer {
            val useCase = forcedUpdateFragment?.state ?: BlockerUseCase.UNSUPPORTED
            when {
                useCase.isDoNotDisturb() -> {
                    sharedPreferences.blockSkipTimestamp = System.currentTimeMillis()
                }
                useCase.isPrinter() -> {
                    return@Observer
                }
            }
            Log.d(TAG, "received new job, dismiss the blocker activity")
            setResult(Activity.RESULT_CANCELED)
            finishBlocker()
        })
        // This finishes directly and bypasses finishBlocker. The volume observer then stays
        // registered until onDestroy unregisters it.
        viewModel.dismissEvent.observe(this, Observer { finish() })
        viewModel.versionLiveData.observe(this, EventObserver { guideSource ->
            showKnoxFragment(guideSource)
            analyticsLogWrapper.trackBlockerScreenShown(BlockerUseCase.KNOX_UNENROLL_GUIDE)
        })
        viewModel.carouselLiveData.observe(this, EventObserver { pair ->
            blackBackground = pair.second != MigrationState.BLACK
            when (pair.first) {
                BlockerUseCase.UBER_MIGRATION_GUIDE_INTRO -> {
                    showUberMigrationCarousel()
                    // Posting to the container runs the sound on a later main-thread pass rather
                    // than inline in the observer.
                    findViewById<View>(R.id.fragmentContainer)?.post {
                        if (blackBackground) {
                            audioNotification.startRepeating()
                        } else {
                            audioNotification.playOnce()
                        }
                    }
                    analyticsLogWrapper.trackViewedUberMigrationIntroScreen(
                            UberMigrationAnalyticsEvent.Builder().apply {
                                setMigrationState(pair.second)
                            }.build())
                }
                // The carousel use case calls showUberMigrationIntro, which is what places the
                // carousel fragment.
                BlockerUseCase.UBER_MIGRATION_GUIDE_CAROUSEL -> {
                    showUberMigrationIntro()
                }
                else -> {
                    finishBlocker()
                }
            }
        })
        viewModel.calendlyUrlLiveData.observe(this, EventObserver {
            // The emitted value is passed straight to the schedule-call activity's intent factory.
            startActivity(UberScheduleCallActivity.createIntent(this, it))
        })
    }

    // Volume moving from ≤0 to >0 schedules a check volumeDelayMillis later. Example: 0 → 0.4
    // schedules the check. If 0.4 → 0 arrives within 2 s, all callbacks are removed. If volume is
    // still above 0 when the check runs, the skip timestamp is cleared, the result becomes
    // RESULT_FIRST_USER + 2 and finishBlocker runs. lastVolume is written after the comparison, so
    // the delayed runnable sees the newest reading.
    private fun registerVolumeObserver() {
        val audioManager = this.audioManager
        if (audioManager != null) {
            val observer = VolumeChangeObserver(Handler(), audioManager) { volume ->
                if (volume > 0f && lastVolume <= 0f) {
                    volumeHandler.postDelayed({
                        // if volume is still greater than zero, we got out of silent mode
                        if (lastVolume > 0f) {
                            forcedUpdateFragment?.state?.let { analyticsLogWrapper.trackNoVolumeScreenEnabledVolume(it) }
                            sharedPreferences.blockSkipTimestamp = 0
                            setResult(Activity.RESULT_FIRST_USER + 2)
                            finishBlocker()
                        }
                    }, volumeDelayMillis)
                } else if (volume == 0f) {
                    Log.d(TAG, "detected that volume was put back at 0; reset")
                    volumeHandler.removeCallbacksAndMessages(null)
                }
                lastVolume = volume
            }
            // Registered on the application context with descendants included. It therefore has to
            // be unregistered explicitly, which finishBlocker and onDestroy both do.
            applicationContext.contentResolver.registerContentObserver(
                    Settings.System.CONTENT_URI, true, observer)
            volumeObserver = observer
        } else {
            Log.e(TAG, "Could not load audio manager")
        }
    }

    private fun unregisterVolumeObserver() {
        val observer = volumeObserver
        if (observer != null) {
            applicationContext.contentResolver.unregisterContentObserver(observer)
            volumeObserver = null
        }
    }

    // Precedence is clearPreviousActivities, then shouldFinish, then the throttle check. The
    // observer is dropped first in every branch, so no delayed volume check can close the activity
    // twice.
    private fun finishBlocker(clearPreviousActivities: Boolean = false, shouldFinish: Boolean = false) {
        unregisterVolumeObserver()
        when {
            clearPreviousActivities -> {
                setResult(Activity.RESULT_CANCELED)
                finishAffinity()
            }
            shouldFinish -> {
                finish()
            }
            else -> {
                viewModel.checkPlaceThrottle()
            }
        }
    }

    // All five getters follow the same rule: they create a fragment only when the slot is empty
    // and otherwise return the stored one.
    private fun getForcedUpdateFragment(): BlockerFragment {
        val newFrag = forcedUpdateFragment ?: AppUpdateFragment.createInstance()
        forcedUpdateFragment = newFrag
        return newFrag
    }

    private fun getPrinterFragment(): BlockerFragment {
        val newFrag = forcedUpdateFragment ?: AutoConfirmBlockerFragment.newInstance()
        forcedUpdateFragment = newFrag
        return newFrag
    }

    private fun getDndFragment(): BlockerFragment {
        val newFrag = forcedUpdateFragment ?: DndAccessFragment.newInstance()
        forcedUpdateFragment = newFrag
        return newFrag
    }

    private fun getKnoxFragment(guideSource: String): BlockerFragment {
        val newFrag = forcedUpdateFragment
                ?: KnoxUnenrollGuideFragment.newInstance(guideSource)
        forcedUpdateFragment = newFrag
        return newFrag
    }

    private fun getUberMigrationFragment(): BlockerFragment {
        val newFrag = forcedUpdateFragment
                ?: UberMigrationIntroFragment.newInstance()
        forcedUpdateFragment = newFrag
        return newFrag
    }

    override fun onBackClicked() = finishBlocker(shouldFinish = true)

    // The view model force-blocks the place before the activity closes with PRINTER_FAIL_PAUSE.
    override fun onPauseNewOrders() {
        setResult(PRINTER_FAIL_PAUSE)
        viewModel.forceBlockPlace()
        finishBlocker(shouldFinish = true)
    }

    // Tracking uses the slot's state and is skipped when no fragment has been placed.
    override fun onEnableNotification() {
        Log.d(TAG, "enable do not disturb permission")
        IntentHelper.openDndSettings(this)
        forcedUpdateFragment?.state?.let { state ->
            analyticsLogWrapper.trackBlockerScreenActionClicked(state)
        }
    }

    override fun onConfirmOrdersManually() {
        setResult(PRINTER_FAIL_CONFIRM)
        finishBlocker(shouldFinish = true)
    }

    override fun onStateChanged(metaData: NetworkMetaData?) {
        // A null metaData counts as disconnected. The no-internet view and the fragment container
        // are always shown opposite to each other.
        val isConnected = metaData?.isConnected() ?: false
        val noInternetView: View = noInternetView
        noInternetView.showOrHide(!isConnected)
        fragmentContainer.showOrHide(isConnected)
    }

    override fun onClose() = finishBlocker(shouldFinish = true)

    override fun onRetryRequested() {
        setResult(PRINTER_TRY_AGAIN)
        finishBlocker(shouldFinish = true)
    }

    override fun onLinkClicked(origin: String) {
        analyticsLogWrapper.trackUberMigrationHelpDialogOpened(
                UberMigrationAnalyticsEvent.Builder().apply {
                    setOrigin(origin)
                }.build())
        audioNotification.stopPlayback()
        HelpSupportDialogFragment2.newInstance().show(supportFragmentManager,
                HelpSupportDialogFragment2.TAG)
    }

    override fun onGotItClicked() {
        setResult(PRINTER_TRY_AGAIN)
        finishBlocker(shouldFinish = true)
    }

    // A back-stack entry exists only after the carousel was added over another fragment, so that
    // case just pops it. With an empty stack, blackBackground leads to the throttle check.
    // Otherwise the task's activities are closed with RESULT_CANCELED through finishAffinity.
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else if (blackBackground) {
            finishBlocker(shouldFinish = false)
        } else {
            finishBlocker(clearPreviousActivities = true)
        }
    }

    // Injection comes first because the observers and handleUseCase use injected fields. Observers
    // are registered before handleUseCase so that events from the view model calls it makes have
    // subscribers.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as MerchantApplication).appComponent.inject(this)

        setContentView(R.layout.activity_blocker)

        observeViewModel()
        handleUseCase()
        setupWifiButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterVolumeObserver()
    }

    override fun onResume() {
        super.onResume()
        // While visible, the hardware volume keys adjust the notification stream.
        setVolumeControlStream(AudioManager.STREAM_NOTIFICATION)
    }

    // The DND blocker is dismissed whenever the activity returns to the foreground and
    // shouldWarnSilentVolume returns false.
    override fun onStart() {
        super.onStart()
        val useCase = forcedUpdateFragment?.state
        if (useCase != null && useCase.isDoNotDisturb()
                && !RingerHelper.shouldWarnSilentVolume(applicationContext, sharedPreferences, audioManager)
        ) {
            finishBlocker()
        }
        // Restarts the repeating sound when returning to the intro screen while no carousel has
        // been added on top. onStop stops it again.
        if (forcedUpdateFragment is UberMigrationIntroFragment && uberMigrationFragment == null) {
            audioNotification.startRepeating()
        }
    }

    override fun onStop() {
        super.onStop()
        audioNotification.stopPlayback()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Force a check on window focus change
        volumeObserver?.onChange(true)
    }

    // Puts the carousel over the current fragment and silences the alert.
    override fun onDoneClicked() {
        showUberMigrationIntro()
        audioNotification.stopPlayback()
    }

    // Only a failed store launch ends the blocker, with a toast and the throttle check. After a
    // successful launch the activity stays.
    override fun onActionClicked(useCase: BlockerUseCase?) {
        useCase?.let { analyticsLogWrapper.trackBlockerScreenActionClicked(it) }
        if (!IntentHelper.openPlayStore(this)) {
            toastLong(getString(R.string.au_error_no_play_store))
            finishBlocker(shouldFinish = false)
        }
    }

    // Next uses the same back-stack, background and finish handling as the system Back button.
    override fun onNextClicked() = onBackPressed()

    override fun onSkip() {
        // Unlike onSkipClicked, this marks the blocker as shown and reports RESULT_FIRST_USER.
        viewModel.markBlockerShown()
        forcedUpdateFragment?.state?.let { state ->
            analyticsLogWrapper.trackBlockerScreenSkipClicked(state)
        }
        setResult(Activity.RESULT_FIRST_USER)
        finishBlocker()
    }

    override fun onSkipClicked() {
        // This resets the blocker preferences and reports RESULT_FIRST_USER + 1.
        viewModel.resetBlockerPrefs()
        forcedUpdateFragment?.state?.let { state ->
            analyticsLogWrapper.trackBlockerScreenSkipClicked(state)
        }
        setResult(Activity.RESULT_FIRST_USER + 1)
        finishBlocker()
    }

    companion object {
        private val TAG = BlockerActivity::class.java.name ?: ""

        private const val KEY_BLOCKER_USE_CASE = "key_blocker_use_case"

        /**
         * RESULT_FIRST_USER is 1, so the result codes are 1 for skip, 2 for skip clicked, 3 for
         * volume enabled, and 4, 5 and 6 for these three printer outcomes.
         */
        const val PRINTER_FAIL_PAUSE = Activity.RESULT_FIRST_USER + 3
        const val PRINTER_FAIL_CONFIRM = Activity.RESULT_FIRST_USER + 4
        const val PRINTER_TRY_AGAIN = Activity.RESULT_FIRST_USER + 5

        /**
         * 2000 ms: volume must stay above zero this long before the DND blocker closes.
         */
        val volumeDelayMillis = TimeUnit.SECONDS.toMillis(2L)

        /**
         * The enum name is stored so that handleUseCase can rebuild it with valueOf. CLEAR_TOP
         * with SINGLE_TOP removes activities above an existing instance and hands the intent to
         * that instance instead of creating a new one.
         */
        fun createIntent(ctx: Context, blockerUseCase: BlockerUseCase): Intent {
            return Intent(ctx, BlockerActivity::class.java).apply {
                putExtra(KEY_BLOCKER_USE_CASE, blockerUseCase.name)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
        }
    }
}
