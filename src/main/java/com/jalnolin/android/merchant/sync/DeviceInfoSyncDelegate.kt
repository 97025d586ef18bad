/*
 * Runs the device-info upload as a daily sync task that BaseSyncDelegate starts only during the
 * 06:00 hour, once a day less five minutes has passed since the last recorded run.
 */
package com.jalnolin.android.merchant.sync

import android.util.Log
import com.jalnolin.android.merchant.datastore.SyncDelegateTimestampRepository
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class DeviceInfoSyncDelegate @Inject constructor(
        private val telemetryManager: DeviceInfoReporter,
        syncDelegateRepository: SyncDelegateTimestampRepository
) : BaseSyncDelegate(syncDelegateRepository) {

    override fun syncName(): String {
        return "UpdateDeviceInfoSyncDelegate"
    }

    override fun createTiming(): StoreSyncTiming {
        return StoreSyncTiming(TimeUnit.DAYS.toMillis(1), 6)
    }

    override fun runSync(onComplete: (Boolean) -> Unit) {
        Log.d(TAG, "Start updating device info")
        telemetryManager.uploadDeviceInfo()
        // Success is reported as soon as the upload is started, so the run is recorded whatever
        // the upload's result.
        onComplete(true)
    }

    private companion object {
        private val TAG = DeviceInfoSyncDelegate::class.java.name
    }
}
