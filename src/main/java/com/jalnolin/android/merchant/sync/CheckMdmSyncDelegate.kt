package com.jalnolin.android.merchant.sync

import android.content.Context
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.datastore.SyncDelegateTimestampRepository
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.DeviceInfoHelper
import java.util.concurrent.TimeUnit

/**
 * Checks whether the device's MDM agent has changed; if so, stores it, flags the device info for
 * upload and tracks the change.
 */
class CheckMdmSyncDelegate(
        private val sharedPreferences: AppPreferences,
        private val applicationContext: Context,
        private val analyticsLogWrapper: AnalyticsTracker,
        syncDelegateRepository: SyncDelegateTimestampRepository) : BaseSyncDelegate(syncDelegateRepository) {

    /**
     * The timing is fixed at one hour for this delegate.
     */
    override fun createTiming(): StoreSyncTiming {
        return StoreSyncTiming(interval = TimeUnit.HOURS.toMillis(1))
    }

    override fun runSync(onComplete: (Boolean) -> Unit) {
        val mdmAgent: String = DeviceInfoHelper.getDeployTarget(applicationContext).toString()
        val savedMdmAgent: String = sharedPreferences.mdmAgent

        // On the first run the saved value is UNKNOWN's string, so the agent is always recorded, flagged for
        // upload and tracked.
        if (mdmAgent != savedMdmAgent) {
            sharedPreferences.mdmAgent = mdmAgent
            sharedPreferences.shouldUploadDeviceInfo = true
            analyticsLogWrapper.trackInstallAgentChanged(mdmAgent, savedMdmAgent)
        }
        // Reports success whether or not anything changed.
        onComplete(true)
    }

    override fun syncName(): String {
        return "CheckMdmSyncDelegate"
    }

}
