/*
 * Applies the store's scheduled open/close flip in a one-shot job and chains the next one.
 * schedule() cancels any pending job and works out the delay until the next change from an
 * OpenCloseResponse. It stores the status to apply, plus the date of the flip after it, in the
 * job's PersistableBundle, and tells JobSyncStarterService about the coming open time. When the
 * job fires, onPrimaryJob reads that bundle back, sets the open status on placeManager, and calls
 * schedule() again. Dates travel as epoch milliseconds, with -1 meaning absent.
 */
package com.jalnolin.android.merchant.sync

import android.app.job.JobParameters
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import android.util.Log
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.jobs.JobStore
import com.jalnolin.android.merchant.base.ScheduledJobService
import com.jalnolin.android.merchant.service.model.place.OpenCloseResponse
import com.jalnolin.android.merchant.util.JobSchedulerHelper
import com.jalnolin.android.merchant.util.TimeConstants
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Applies the stored store open/close status when its one-shot job runs and schedules the job for
 * the next status change.
 */
class SetStoreOpenCloseService : ScheduledJobService() {

    @Inject
    lateinit var placeManager: PlaceRepository
    @Inject
    lateinit var jobManager: JobStore

    private val PersistableBundle.isOpen: Boolean
        get() = getBoolean(KEY_STORE_IS_OPEN)

    private val PersistableBundle.opensNextAt: Date?
        get() = getDate(KEY_STORE_OPEN_NEXT_AT)
    private val PersistableBundle.closesNextAt: Date?
        get() = getDate(KEY_STORE_CLOSE_NEXT_AT)

    /**
     * NO_VALUE is also the default for a missing key, so an absent key and a stored -1 both map to
     * null; any other long becomes a Date at those epoch milliseconds.
     */
    private fun PersistableBundle.getDate(key: String): Date? {
        with(getLong(key, NO_VALUE)) {
            return if (this == NO_VALUE)
                null
            else Date(this)
        }
    }

    /**
     * schedule() saved only the date opposite to the status being applied. For example, an open
     * store stores isOpen false plus opensNextAt. The rebuilt response therefore has exactly the
     * date its own status needs, and the chain continues.
     */
    private fun applyStoreState(extras: PersistableBundle) {
        val statusValue = extras.isOpen
        Log.d(logTag, "Updating the local open/close store state to $statusValue")
        placeManager.setOpenStatus(statusValue)

        val nextAt = extras.opensNextAt
        val closedNextAt = extras.closesNextAt

        // Schedule the next open/close change from the stored dates
        schedule(
            applicationContext, OpenCloseResponse(
                statusValue,
                nextAt,
                closedNextAt
            ), logTag
        )
    }

    override val primaryJobId: Int
        get() = OPEN_CLOSE_ONE_SHOT_JOB

    override val secondaryJobId: Int
        get() = NO_JOB

    override fun onPrimaryJob(params: JobParameters): Boolean {
        val extras = params.extras
        applyStoreState(extras)
        return false
    }

    override fun onSecondaryJob(params: JobParameters): Boolean {
        return false
    }

    override fun onCreate() {
        super.onCreate()
        (applicationContext as MerchantApplication).appComponent.inject(this)
    }

    companion object {
        private const val KEY_STORE_IS_OPEN = "KEY_STORE_IS_OPEN"
        private const val KEY_STORE_OPEN_NEXT_AT = "KEY_STORE_OPEN_NEXT_AT"
        private const val KEY_STORE_CLOSE_NEXT_AT = "KEY_STORE_CLOSE_NEXT_AT"
        private const val NO_VALUE = -1L
        /**
         * One id is used for every one-shot job, so each schedule call replaces the job that
         * cancelJobs removed just before.
         */
        private const val OPEN_CLOSE_ONE_SHOT_JOB = 19002
        private const val NO_JOB = -1

        private val logTag: String = SetStoreOpenCloseService::class.java.name

        private val staggerOffset = TimeUnit.SECONDS.toMillis(30)
        /**
         * Extra delay added on top of the jitter offset when scheduling the one-shot job
         */
        private val staggerMillis = TimeUnit.SECONDS.toMillis(90)

        /**
         * @param origin the class that originally triggered the open close job
         */
        fun schedule(context: Context, newStatus: OpenCloseResponse, origin: String) {
            // Cancel any pending open/close job before scheduling the next one
            cancelJobs(context)

            // With no date for the next flip there is nothing to schedule. The pending job was
            // already cancelled above, so no flip stays queued.
            if (newStatus.isOpen && newStatus.closesNextAt == null ||
                    !newStatus.isOpen && newStatus.opensNextAt == null) {
                // Bail if there's no date information
                return
            }

            var nextStatus = false
            var opensAtDate: Date? = null
            var closesAtDate: Date? = null

            // Example: an open store with closesNextAt at now plus 2 h gives a delay of 7,200,000
            // ms, a next status of false, and carries opensNextAt forward. A closed store gives a
            // next status of true and carries closesNextAt forward. The NO_VALUE fallbacks cannot
            // be reached after the check above.
            val delay: Long = if (newStatus.isOpen) {
                newStatus.closesNextAt?.let { closesAt ->
                    opensAtDate = newStatus.opensNextAt

                    val closesNextAt: Long = closesAt.time
                    closesNextAt - System.currentTimeMillis()
                } ?: NO_VALUE
            } else {
                newStatus.opensNextAt?.let { opensAt ->
                    nextStatus = true
                    closesAtDate = newStatus.closesNextAt

                    val opensNextAt: Long = opensAt.time
                    opensNextAt - System.currentTimeMillis()
                } ?: NO_VALUE
            }
            // A flip date already in the past gives a negative delay, and no job is queued; a
            // delay of zero is still scheduled.
            if (delay > -1) {
                val stagger = staggerMillis

                // Example: a delay of 7,200,000 plus the 90,000 ms stagger gives 7,290,000 ms,
                // before TimeConstants.JITTER_OFFSET is added.
                val staggeredDelay = delay + stagger + TimeConstants.JITTER_OFFSET
                Log.i(logTag, "Scheduling one-shot open/close job with delay: $delay\n" +
                        "StaggeredDelay: $staggeredDelay")

                val extras = PersistableBundle()
                extras.putBoolean(KEY_STORE_IS_OPEN, nextStatus)
                // Fill in the other date to be able to schedule the next job
                opensAtDate?.run {
                    extras.putLong(KEY_STORE_OPEN_NEXT_AT, time)
                }
                closesAtDate?.run {
                    extras.putLong(KEY_STORE_CLOSE_NEXT_AT, time)
                }
                val info = JobSchedulerHelper.buildDelayedJob(OPEN_CLOSE_ONE_SHOT_JOB, staggeredDelay,
                        ComponentName(context, SetStoreOpenCloseService::class.java), extras)
                // After the job is queued, JobSyncStarterService gets the coming open time. For a
                // store that is closed now, that is the same staggered moment. For an open store
                // it is Date(0), since its next flip is a close.
                ScheduledJobService.schedule(context, info)

                // Track the next open date
                if (!newStatus.isOpen) {
                    // If we're closed, we're scheduling an open time
                    JobSyncStarterService.scheduleOpenTasks(context, Date(System.currentTimeMillis() + staggeredDelay), origin)
                } else {
                    // If we're open, we're scheduling a close time
                    JobSyncStarterService.scheduleOpenTasks(context, Date(0L), origin)
                }
            } else {
                Log.i(logTag, "Skipping one-shot open/close job with invalid delay of $delay")
            }
        }

        private fun cancelJobs(context: Context) {
            Log.d(logTag, "Stopping Open Close Service")
            ScheduledJobService.cancelJob(context, OPEN_CLOSE_ONE_SHOT_JOB)
        }
    }
}
