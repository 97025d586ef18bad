/*
 * Supplies update configuration and the blocker use case as RxJava Observables whose network calls
 * run on the io scheduler. fetchUpdateConfig serves a response kept in memory for four hours;
 * otherwise it requests the device service on subscription and caches each successful body, and
 * clearCachedUpdateConfig drops that cache. resolveBlockerUseCase decides whether the Knox
 * unenroll guide is shown. Its per-day state lives in AppPreferences: the service day last
 * decided, and a migrate flag stored once the server reports the device unenrolled.
 */
package com.jalnolin.android.merchant.updates

import android.os.Build
import android.util.Log
import android.util.Pair
import com.jalnolin.android.merchant.base.models.deviceinfo.DeployTarget
import com.jalnolin.android.merchant.base.models.deviceinfo.UpdateInfo
import com.jalnolin.android.merchant.blocker.BlockerUseCase
import com.jalnolin.android.merchant.curbside.util.DateUtils2
import com.jalnolin.android.merchant.appcore.UnenrollStatusResponse
import com.jalnolin.android.merchant.network.api.DeviceService
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.ExpiringCache
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import retrofit2.Response
import java.util.Date
import java.util.concurrent.TimeUnit

class UpdateConfigRepository(private val apiService: DeviceService, private val sharedPrefs: AppPreferences) {

    companion object {
        private val TAG = UpdateConfigRepository::class.java.name ?: ""

        /**
         * 4 hours, i.e. 14,400,000 ms, passed to ExpiringCache.withExpiry when a response is
         * stored.
         */
        private val CACHE_DURATION_MS = TimeUnit.HOURS.toMillis(4)
    }

    /**
     * Set only inside fetchUpdateConfig's callable and reset by clearCachedUpdateConfig; while
     * null, every fetch goes to the network.
     */
    private var cachedUpdateConfig: Pair<Long, UpdateInfo>? = null

    fun fetchUpdateConfig(): Observable<Result<UpdateInfo>> {
        // A cache hit is emitted with Observable.just, on the subscriber's thread and without any
        // request.
        if (ExpiringCache.isValidAt(cachedUpdateConfig)) {
            val cachedData = cachedUpdateConfig?.second
            if (cachedData != null) {
                Log.d(TAG, "Returning Update Config from cache:\n$cachedData")
                return Observable.just(Result.success(cachedData))
            }
        }

        // Deferred: the request runs on each subscription, not when this method returns, and an
        // exception from getUpdateInfo reaches subscribers as onError rather than as Result.error.
        return Observable.fromCallable {
            Log.d(TAG, "Requesting Update Config")
            val response = apiService.getUpdateInfo()
            // A failed or empty response leaves the cache and the preferences untouched.
            if (!response.isSuccessful || response.body() == null) {
                return@fromCallable Result.error(MerchantApiException("Could not fetch Update Config"))
            }

            response.body()?.let {
                Log.d(TAG, "Successful response for update config:\n$it")
                // Stored update info is cleared when no update is offered; the body is cached
                // either way.
                if (!it.isUpdateAvailable) {
                    sharedPrefs.clearUpdateInfo()
                }
                cachedUpdateConfig = ExpiringCache.withExpiry(CACHE_DURATION_MS, it)
                return@fromCallable Result.success(it)
            } ?: return@fromCallable Result.error(IllegalArgumentException("Invalid response for Update Config"))
        }.subscribeOn(Schedulers.io())
    }

    val unitSubject: PublishSubject<Unit> = PublishSubject.create()
    val blockerSubject: PublishSubject<BlockerUseCase> = PublishSubject.create()

    fun getDeviceModel(): String {
        return Build.MODEL
    }

    /**
     * Resolves the BlockerUseCase; the Knox unenroll guide is shown at most once per service day
     * */
    fun resolveBlockerUseCase(deployAgent: DeployTarget): Observable<BlockerUseCase> {
        val serviceDay = DateUtils2.getServiceDayString(Date())
        // A null service day skips all of this and yields UNSUPPORTED at the end.
        serviceDay?.let {
            val seenToday = sharedPrefs.knoxManageUnenrollGuideSeenDate == it
            if (deployAgent != DeployTarget.KNOX_MANAGE || seenToday) {
                // Unsupported deploy target or unenroll seen already
                return Observable.just(BlockerUseCase.UNSUPPORTED)
            }

            Log.d(TAG, "Checking if the Knox device is in the unenrollment cohort")

            // A flag stored by an earlier server answer shows the guide without a network call,
            // and recording today marks the day as seen. Example: unenrolled reported on day D
            // shows the guide once on D and once on D+1 from the flag alone.
            if (sharedPrefs.knoxManagePlayStoreMigrate == "Knox Manage Play Migrate" && !seenToday) {
                sharedPrefs.knoxManageUnenrollGuideSeenDate = it
                return Observable.just(BlockerUseCase.KNOX_UNENROLL_GUIDE)
            }

            return Observable.fromCallable {
                Log.d(TAG, "Fetch Knox unenroll status from server")
                apiService.registerDevice(sharedPrefs.appInstanceId)
            }
                .map { res: Response<UnenrollStatusResponse> ->
                    res.body()?.let {
                        // Any body marks the day as decided, so an enrolled device is not queried
                        // again until the next service day; a null body records nothing, so the
                        // next call retries.
                        sharedPrefs.knoxManageUnenrollGuideSeenDate = serviceDay
                        if (it.isUnenrolled) {
                            sharedPrefs.knoxManagePlayStoreMigrate = "Knox Manage Play Migrate"
                            return@map BlockerUseCase.KNOX_UNENROLL_GUIDE
                        } else {
                            Log.d(TAG, "Knox device is not in the Knox unenroll cohort")
                        }
                    }
                    BlockerUseCase.UNSUPPORTED
                }
                // The device service refuses the main thread, as fetchUpdateConfig's call does.
                .subscribeOn(Schedulers.io())

        }
        return Observable.just(BlockerUseCase.UNSUPPORTED)
    }

    fun clearCachedUpdateConfig() {
        cachedUpdateConfig = null
    }
}
