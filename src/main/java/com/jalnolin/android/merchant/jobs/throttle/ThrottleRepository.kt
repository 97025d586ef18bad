/*
 * Keeps a local database copy of the current place's throttle status in step with the backend and
 * exposes it to readers. Every query and write is keyed by the place UUID read from preferences at
 * call time. Refreshing fetches the server status, compares it with the stored row to update
 * escalationTimestamp, then stores it. Pushing sends a new status, stores the server's reply and
 * stamps the time. Both run on the io scheduler, are held in one CompositeDisposable and report
 * through the shared logger consumers, so escalationTimestamp is written from background threads.
 */
package com.jalnolin.android.merchant.jobs.throttle

import android.annotation.SuppressLint
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.room.EmptyResultSetException
import com.jalnolin.android.merchant.datastore.ThrottleStatusDao
import com.jalnolin.android.merchant.datastore.ThrottleStatusEntity
import com.jalnolin.android.merchant.service.model.ThrottleReason
import com.jalnolin.android.merchant.service.model.ThrottleStatus
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.sync.PlaceRepository
import com.jalnolin.android.merchant.util.AppPreferences
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.BackpressureStrategy
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Manage updates and retrieval of the kiosk throttle status. The class also handles local state storage.
 */
open class ThrottleRepository(private val statusDao: ThrottleStatusDao,
                              private val placeManager: PlaceRepository,
                              private val sharedPref: AppPreferences) {


    companion object {
        /**
         * Elvis fallback guarantees a non-null String tag.
         */
        private val TAG = ThrottleRepository::class.java.name ?: ""
    }

    /**
     * Holds the refresh and push subscriptions; add returns false once the container has been
     * disposed, which is what those methods return.
     */
    private val disposables = CompositeDisposable()

    /**
     * The place UUID is read once here, so the returned LiveData keeps following that place even
     * if the preference changes later.
     */
    fun getThrottleLiveData(): LiveData<ThrottleStatusEntity> {
        return statusDao.observeThrottleStatus(sharedPref.getPlaceUuid())
    }

    fun getThrottleStatusFlowable(): Flowable<ThrottleStatusEntity> {
        // With LATEST, a slow consumer sees only the newest status, not every intermediate one.
        return statusDao.findThrottleStatus(sharedPref.getPlaceUuid()).toFlowable(BackpressureStrategy.LATEST)
    }

    fun getThrottleStatusSingle(): Single<ThrottleStatusEntity> {
        // Room's Single emits the stored row once, or fails with EmptyResultSetException when
        // there is none, which lookupThrottleStatusFor relies on.
        return statusDao.streamThrottleStatus(sharedPref.getPlaceUuid())
    }

    /**
     * Fetch the current throttle status.
     * @return status of command to modify throttle data asynchronously.
     */
    fun refreshThrottleStatus(): Boolean {
        // The comparison must run before applyNetworkStatus overwrites the stored row, otherwise a
        // change of isAccepting could never be detected; any throw from either step ends in
        // FetchErrorLogger.
        return disposables.add(placeManager.getThrottleConfig()
                .flatMap { status -> lookupThrottleStatusFor(status) }
                .map { status -> applyNetworkStatus(status) }
                .subscribeOn(Schedulers.io())
                .subscribe(FetchSuccessLogger.instance, FetchErrorLogger.instance))
    }

    /**
     * Push the throttle status to the backend.
     * The response is stored in the database, therefore an observed view will be updated
     */
    fun pushThrottleStatus(isSet: Boolean, time: Int, reason: ThrottleReason): Boolean {
        // The map yields Unit because the lambda ends in an assignment, matching
        // UpdateSuccessLogger's Consumer<Unit>.
        return disposables.add(placeManager.getThrottleStatus(isSet, time, reason)
                .map { status ->
                    applyNetworkStatus(status)
                    // Any stored push reply sets the timestamp to now, whichever way the status
                    // went, whereas a refresh sets -1 when the place stops accepting.
                    escalationTimestamp = System.currentTimeMillis()
                }
                .subscribeOn(Schedulers.io())
                .subscribe(UpdateSuccessLogger.instance, UpdateErrorLogger.instance))
    }

    @SuppressLint("CheckResult")
    fun clearThrottleStatus() {
        // Runs the delete on the io scheduler because Room rejects main-thread queries; the 0 is
        // returned because fromCallable may not emit null.
        Flowable.fromCallable {
            statusDao.clearThrottleStatus()
            0
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Save the response from the network call to the database
     */
    private fun applyNetworkStatus(result: Result<ThrottleStatus>) {
        // A failed result and a successful one without data both become an error for the
        // subscriber, and nothing is written.
        if (!result.isSuccess) throw MerchantApiException("Throttle Status Network error")
        val status: ThrottleStatus = result.data
                ?: throw MerchantApiException("Throttle Status Network error")
        val throttleStatus = status.throttleReason
        // Accepting always maps to STATUS_NO_THROTTLE, even if the server sent a reason; not
        // accepting with a null reason maps to STATUS_UNKNOWN.
        val reason = if (status.isAccepting) ThrottleReason.STATUS_NO_THROTTLE
        else throttleStatus ?: ThrottleReason.STATUS_UNKNOWN
        val dbStatus = ThrottleStatusEntity(sharedPref.getPlaceUuid(), status.minutesRemaining,
                status.isAccepting, reason)
        // The row is written under the current place UUID, so observers of getThrottleLiveData for
        // that place are notified.
        statusDao.insertThrottleStatus(dbStatus)
    }

    /**
     * Compare the network status with the stored one and update the escalation timestamp when it changed.
     */
    private fun lookupThrottleStatusFor(result: Result<ThrottleStatus>): Observable<Result<ThrottleStatus>> {
        return statusDao.streamThrottleStatus(sharedPref.getPlaceUuid()).map { dbTS ->
            if (result.isSuccess) {
                val netTS = result.data
                // Only a flip of isAccepting moves the timestamp: stored false and network true
                // gives now; stored true and network false gives -1; failed results pass through
                // untouched.
                if (netTS != null && (dbTS.isAccepting != netTS.isAccepting)) {
                    // Logs the value before it is overwritten.
                    Log.d(TAG, "updating lastThrottleEscalationTimeStamp to $escalationTimestamp")
                    escalationTimestamp = if (netTS.isAccepting) System.currentTimeMillis() else -1
                }
            }
            result
        }.onErrorReturn { throwable ->
            if (throwable is EmptyResultSetException) {
                Log.i(TAG, "db was empty; set has handled throttle to false")
                escalationTimestamp = -1
            } else throw throwable
            result
        }.toObservable()
    }

    /**
     * The four logger classes each expose one shared instance, passed as subscribe callbacks by
     * refreshThrottleStatus and pushThrottleStatus.
     */
    class FetchSuccessLogger : Consumer<Unit> {
        override fun accept(value: Unit?) {
            Log.d(TAG, "Successfully fetch the throttle status")
        }

        companion object {
            val instance = FetchSuccessLogger()
        }
    }

    class FetchErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable?) {
            // The error is nullable, so the message falls back to "null" in the log.
            Log.e(TAG, "Failed to fetch the throttle status: ${error?.message}")
        }

        companion object {
            val instance = FetchErrorLogger()
        }
    }

    class UpdateErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable?) {
            Log.e(TAG, "Failed to update the throttle status: ${error?.message}")
        }

        companion object {
            val instance = UpdateErrorLogger()
        }
    }

    class UpdateSuccessLogger : Consumer<Unit> {
        override fun accept(output: Unit?) {
            Log.d(TAG, "Successfully update the throttle status")
        }

        companion object {
            val instance = UpdateSuccessLogger()
        }
    }

    // Time of the last throttle escalation, or -1 when there is none
    var escalationTimestamp = -1L
}
