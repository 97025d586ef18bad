/*
 * Loads the food fight config and job list for a place, combines them into FoodFightDetails, and
 * publishes each result on detailsSubject. fetchFoodFightDetails zips a config fetch, cached for
 * one day, with a jobs fetch, cached for nine minutes. Both fetches read and write the shared
 * cachedDetails and the last-fetch timestamps. requestFoodFight posts a new job, then either
 * patches the cached details or falls back to a forced details fetch. No scheduler is applied
 * here, so every service call runs on whatever thread subscribes. Card display info is read
 * separately from a remote config string.
 */
package com.jalnolin.android.merchant.foodfight

import android.util.Log
import android.util.Pair
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.jalnolin.android.merchant.base.models.foodfight.FoodFightConfigDTO
import com.jalnolin.android.merchant.base.models.foodfight.FoodFightRequest
import com.jalnolin.android.merchant.base.models.foodfight.WeightOption
import com.jalnolin.android.merchant.network.api.FoodFightApi
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.model.insights.FoodFightCardInfo
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.service.util.ApiErrors
import com.jalnolin.android.merchant.util.AppUtils
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class FoodFightRepository(
    private val foodFightService: FoodFightApi
) {

    companion object {
        private val TAG = FoodFightRepository::class.java.name
        private val CONFIG_CACHE_MILLIS = TimeUnit.DAYS.toMillis(1)
        private val JOBS_CACHE_MILLIS = TimeUnit.MINUTES.toMillis(9)
    }

    /**
     * Looked up only when fetchFoodFightCardInfo first runs, not when the repository is built.
     */
    private val remoteConfigLazy = lazy { FirebaseRemoteConfig.getInstance() }
    private val remoteConfig by remoteConfigLazy

    /**
     * Both start at 0, so the first non-forced check sees an age far above either window. They
     * advance only after a successful network response.
     */
    private var lastConfigFetchMillis = 0L
    private var lastJobsFetchMillis = 0L
    /**
     * Last combined result. The cache checks read it, and requestFoodFight edits its jobs in
     * place.
     */
    private var cachedDetails: FoodFightDetails? = null

    /**
     * A new subscriber gets the latest details at once, then every later one that passes through
     * storeDetails.
     */
    val detailsSubject: BehaviorSubject<FoodFightDetails> = BehaviorSubject.create()
    /**
     * Serializes onNext calls from concurrent pipelines, because an Rx Subject must not be fed
     * from two threads at once.
     */
    private val lock = ReentrantLock()

    fun requestFoodFight(placeUuid: String,
                         weightOption: WeightOption): Observable<FoodFightDetails> {
        Log.d(TAG, "Initiating food fight job request for $placeUuid with $weightOption")
        // postFoodFightJob runs inside map, so its exception reaches subscribers as onError and
        // the rest of the chain is skipped.
        return Observable.just(placeUuid)
                .map { postFoodFightJob(it, weightOption) }
                .flatMap {
                    val details = cachedDetails
                    // With cached details there is no network refresh. The job list becomes just
                    // the new job, and because details is the cachedDetails object itself, the
                    // cache changes too. lastJobsFetchMillis stays where it was.
                    if (details != null) {
                        Observable.fromCallable {
                            details.jobs = listOf(it)
                            details
                        }
                    } else {
                        // With no cache, everything is fetched, and jobs are forced so the list
                        // includes the job just posted.
                        fetchFoodFightDetails(placeUuid, forceJobsRefresh = true)
                    }
                }
                .map { storeDetails(it) }
    }

    fun fetchFoodFightCardInfo(): Observable<Result<FoodFightCardInfo>> {
        return Observable.fromCallable {
            val jsonData = remoteConfig.getString("food_fight_card_config")
            Log.d(TAG, "Fetched food fight card info:\n $jsonData")
            val cardInfo = AppUtils.fromJson(jsonData, FoodFightCardInfo::class.java)

            // An empty string and JSON that fails to parse both yield a default FoodFightCardInfo,
            // so this callable returns only success results.
            if (jsonData.isEmpty() || cardInfo == null) {
                Result.success(FoodFightCardInfo())
            } else {
                Result.success(cardInfo)
            }
        }
    }

    fun fetchFoodFightDetails(placeUuid: String,
                              forceConfigRefresh: Boolean = false,
                              forceJobsRefresh: Boolean = false): Observable<FoodFightDetails> {
        return Observable.just(placeUuid)
                .flatMap {
                    // zip waits for one result from each source. The Boolean in each pair is true
                    // when that part came from the network.
                    Observable.zip(
                            fetchConfigCached(it, forceConfigRefresh),
                            fetchJobsCached(it, forceJobsRefresh),
                            BiFunction<Pair<Result<FoodFightConfigDTO>, Boolean>,
                                    Pair<Result<List<Job>>,
                                            Boolean>,
                                    Pair<FoodFightConfigDTO?, List<Job>>> { configResult, jobsResult ->
                                val config = configResult.first.data

                                // A failed config or jobs result is rethrown here, which turns the
                                // Result into an onError for the whole chain.
                                if (configResult.first.isSuccess && config != null) {
                                    val jobs = jobsResult.first.data

                                    if (jobsResult.first.isSuccess && jobs != null) {
                                        // Example: the cache holds one job, the network now
                                        // returns an empty list, and the config came from cache
                                        // (second is false). The config is then set to null, so
                                        // the next step reloads it rather than pairing the empty
                                        // list with cached config.
                                        val headConfig = if ((cachedDetails?.jobs?.isNotEmpty() ?: false)
                                                && jobs.isEmpty() && !configResult.second) {
                                            null // ignore config

                                        } else {
                                            config
                                        }
                                        Pair(headConfig, jobs)
                                    } else {
                                        throw jobsResult.first.error as Exception
                                    }
                                } else {
                                    throw configResult.first.error as Exception
                                }
                            })
                }
                .flatMap {
                    // config was dropped above, so load it again from the network
                    if (null == it.first) {
                        // A failure on this forced request is thrown, so no details are emitted or
                        // cached.
                        fetchConfigCached(placeUuid, true).map { result ->
                            val config = result.first.data
                            if (result.first.isSuccess && config != null) {
                                FoodFightDetails(config, it.second)
                            } else {
                                throw result.first.error as Exception
                            }
                        }
                    } else {
                        Observable.just(FoodFightDetails(it.first!!, it.second))
                    }
                }
                .map {
                    // The cache is set before publishing, so a subscriber reacting to the subject
                    // already finds the new cachedDetails.
                    cachedDetails = it
                    storeDetails(it)
                }
    }

    private fun fetchConfigCached(placeUuid: String,
                                  forceRefresh: Boolean): Observable<Pair<Result<FoodFightConfigDTO>, Boolean>> {
        return Observable.just(Pair(placeUuid, forceRefresh))
                .flatMap {
                    // Forcing sets the age to Long.MAX_VALUE, which is never under the window.
                    // Example: a fetch 2 hours ago, not forced, gives 7,200,000 ms, which is below
                    // 86,400,000, so the cached config is used if configFrom finds one.
                    val configDiff = if (it.second) Long.MAX_VALUE
                    else System.currentTimeMillis() - lastConfigFetchMillis
                    val config = FoodFightDetails.configFrom(cachedDetails)
                    if (configDiff < CONFIG_CACHE_MILLIS && config != null) {
                        Log.d(TAG, "returning config from cache")
                        Observable.just(Pair(
                                Result.success(config),
                                false))
                    } else {
                        Log.d(TAG, "getting config from network")
                        // The true flag marks the result as network-fresh, which the zip in
                        // fetchFoodFightDetails checks.
                        fetchConfigRemote(it.first).map { Pair(it, true) }
                    }
                }
    }

    private fun fetchJobsCached(placeUuid: String,
                                forceRefresh: Boolean): Observable<Pair<Result<List<Job>>, Boolean>> {
        return Observable.just(Pair(placeUuid, forceRefresh))
                .flatMap {
                    // Example: a fetch 10 minutes ago gives 600,000 ms, which is above the 540,000
                    // window, so the jobs come from the network.
                    val jobsDiff = if (it.second) Long.MAX_VALUE
                    else System.currentTimeMillis() - lastJobsFetchMillis
                    // An empty cached list still counts as a hit; only null sends the request to
                    // the network.
                    val jobs = cachedDetails?.jobs
                    if (jobsDiff < JOBS_CACHE_MILLIS && jobs != null) {
                        Log.d(TAG, "returning jobs from cache")
                        Observable.just(Pair(
                                Result.success(jobs),
                                false))
                    } else {
                        Log.d(TAG, "getting jobs from network")
                        fetchJobsRemote(it.first).map { Pair(it, true) }
                    }
                }
    }

    private fun fetchConfigRemote(placeUuid: String): Observable<Result<FoodFightConfigDTO>> {
        // The service call is synchronous inside fromCallable, so it runs on the subscribing
        // thread.
        return Observable.fromCallable { foodFightService.getFoodFightConfig(placeUuid) }
                .map {
                    val payload = it.body()
                    if (it.isSuccessful && payload != null) {
                        // The timestamp moves only on success, so a failed fetch does not restart
                        // the one-day window.
                        lastConfigFetchMillis = System.currentTimeMillis()
                        Result.success(payload)

                    } else {
                        Log.e(TAG, "Failed to get FoodFightDetails: $it")
                        // A non-2xx status or an empty body becomes an error Result carrying the
                        // HTTP code. onErrorReturn below folds thrown exceptions into a Result as
                        // well.
                        Result.error(MerchantApiException(
                                "Failed to get FoodFightDetails",
                                it.code()))
                    }
                }
                .onErrorReturn { ApiErrors.toApiResult(it) }
    }

    private fun fetchJobsRemote(placeUuid: String): Observable<Result<List<Job>>> {
        return Observable.fromCallable { foodFightService.getFoodFightJobs(placeUuid) }
                .map {
                    val payload = it.body()
                    if (it.isSuccessful && payload != null) {
                        lastJobsFetchMillis = System.currentTimeMillis()
                        // The response body wraps the list, and only its payload field is
                        // returned.
                        Result.success(payload.payload)

                    } else {
                        Log.e(TAG, "Failed to get FoodFightJobs: $it")
                        Result.error(MerchantApiException(
                                "Failed to get food fight jobs",
                                it.code()))
                    }
                }
                .onErrorReturn { ApiErrors.toApiResult(it) }
    }

    private fun storeDetails(details: FoodFightDetails): FoodFightDetails {
        lock.withLock {
            detailsSubject.onNext(details)
        }
        return details
    }

    private fun postFoodFightJob(placeUuid: String, weightOption: WeightOption): Job {
        val res = foodFightService.requestFoodFight(placeUuid, FoodFightRequest(weightOption))
        val payload = res.body()
        if (res.isSuccessful && payload != null) {
            return payload
        } else {
            // A non-2xx status or an empty body throws, with the error body text as the message
            // and the HTTP code.
            throw MerchantApiException(res.errorBody()?.string(), res.code())
        }
    }
}
