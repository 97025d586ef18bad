package com.jalnolin.android.merchant.sync

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.jalnolin.android.merchant.datastore.SyncDelegateTimestamp
import com.jalnolin.android.merchant.datastore.SyncDelegateTimestampRepository
import com.jalnolin.android.merchant.network2.ResponseObserver
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * A base sync task that decides from its [StoreSyncTiming] and its last recorded run whether
 * [runSync] should run, and records each successful run.
 */
abstract class BaseSyncDelegate(private val syncDelegateRepository: SyncDelegateTimestampRepository) {
    /**
     * One LiveData per delegate; every checkShouldRun call returns it and it receives syncName
     * after each finished check.
     */
    private val result = MutableLiveData<String>()

    /**
     * Provide a unique name for this [BaseSyncDelegate] implementation so its last run can be stored.
     */
    abstract fun syncName(): String

    /**
     * Define the interval and hour of day parameters for how often this sync occurs.
     */
    protected abstract fun createTiming(): StoreSyncTiming

    /**
     * Override this method to implement your logic for syncing.
     */
    protected abstract fun runSync(onComplete: (Boolean) -> Unit)

    /**
     * Runs the sync if it is due; the returned [LiveData] receives [syncName] once it has finished.
     */
    fun checkShouldRun(): LiveData<String> {
        // The decision is emitted once; runSync and syncFinished then run on an io thread.
        Observable.create(ObservableOnSubscribe<Boolean> { e ->
            val timestampLiveData = syncDelegateRepository.observeTimestamp(syncName())
            timestampLiveData.observeForever(object : Observer<SyncDelegateTimestamp?> {
                override fun onChanged(timestamp: SyncDelegateTimestamp?) {
                    val currentTime = System.currentTimeMillis()
                    // Only the first stored value is used; the observer detaches so later
                    // timestamp writes do not trigger another run.
                    timestampLiveData.removeObserver(this)
                    (timestamp?.let {
                        val timing = createTiming()

                        val hourOfDayPassed = if (timing.hourOfDay != null) {
                            val cal = Calendar.getInstance().apply {
                                time = Date(currentTime)
                            }
                            // Runs only within that whole hour, so a check made outside it skips
                            // the sync even when the interval has passed.
                            cal[Calendar.HOUR_OF_DAY] == timing.hourOfDay
                        } else {
                            true
                        }
                        // Run again once the interval, less a five-minute margin, has passed
                        // since the last run.
                        val intervalTimePassed = currentTime > it.syncTimestamp + timing.interval -
                                INTERVAL_MILLIS
                        hourOfDayPassed && intervalTimePassed
                    } ?: run {
                        // No stored timestamp means this sync has never succeeded, so it runs
                        // regardless of hour.
                        true
                    }).also { willRun ->
                        Log.d(TAG, "task should run? $willRun for ${syncName()}")
                        Log.d(TAG, "old timestamp: ${timestamp?.syncTimestamp} vs now: $currentTime")
                        e.onNext(willRun)
                        e.onComplete()
                    }
                }
            })
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .subscribe(object : ResponseObserver<Boolean>() {
                    override fun onNext(shouldRunSync: Boolean) {
                        if (shouldRunSync) {
                            // The timestamp is recorded only if runSync reports success; otherwise
                            // the next check tries again.
                            runSync { wasSuccessful ->
                                syncFinished(wasSuccessful)
                            }
                        } else {
                            syncFinished(false)
                        }
                    }

                    override fun onError(e: Throwable) {
                        Log.e(TAG, "received an error for ${syncName()}", e)
                        // A failed check still notifies result so callers waiting on it are
                        // released.
                        syncFinished(false)
                    }
                })

        return result
    }

    /**
     * Records the run time only on success; -1 just lets the observer fire so result is always
     * posted.
     */
    private fun syncFinished(wasSuccess: Boolean) {
        Observable.fromCallable {
            if (wasSuccess) {
                syncDelegateRepository.insertTimestamp(SyncDelegateTimestamp(syncName(), System
                        .currentTimeMillis()))
            } else {
                -1L
            }
        }.subscribeOn(Schedulers.io())
                .subscribe(object : ResponseObserver<Long>() {
                    override fun onNext(timestamp: Long) {
                        // postValue because this runs on an io thread.
                        result.postValue(syncName())
                    }

                    override fun onError(e: Throwable) {
                        // Posted on error too, so a failed timestamp write still completes the
                        // check.
                        result.postValue(syncName())
                    }
                })
    }

    companion object {
        private val TAG = BaseSyncDelegate::class.java.name
        private val INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5)
    }
}
