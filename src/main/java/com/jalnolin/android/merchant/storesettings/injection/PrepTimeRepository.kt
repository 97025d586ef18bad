package com.jalnolin.android.merchant.storesettings.injection

import android.util.Pair
import com.jalnolin.android.merchant.base.models.preptime.PrepTimeDetails
import com.jalnolin.android.merchant.network.api.PrepTimeRepo
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.util.ExpiringCache
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class PrepTimeRepository(private val prepTimeService: PrepTimeRepo) {
    /**
     * getCachedDetails and getPrepTimeOrFetch read second without checking expiry; only
     * getPrepTime checks it through ExpiringCache.isValidAt.
     */
    private var cachedDetails: Pair<Long, PrepTimeDetails>? = null

    fun clearCache() {
        cachedDetails = null
    }

    /**
     * Return the cached details (or null if nothing is cached)
     */
    fun getCachedDetails(): PrepTimeDetails? {
        return cachedDetails?.second
    }

    // Returns true if prep time matches cached default value
    private fun isDefaultPrepTime(prepTime: Int): Boolean {
        // With nothing cached this is never true, so every save goes to the network.
        return prepTime == getCachedDetails()?.getDefaultPrepTimeMins()
    }

    private fun cacheDetails(details: PrepTimeDetails) {
        cachedDetails = ExpiringCache.withExpiry(CACHE_DURATION_MS, details)
    }

    /**
     * Executes update call to prep time endpoint - returns updated PrepTimeDetails or throws MerchantApiException
     */
    private fun fetchPrepTime(placeUuid: String, prepTimeMins: Int): PrepTimeDetails {
        val prepTimeRequest = PrepTimeDetails.createDefaultPrepTimeRequest(prepTimeMins)
        val response = prepTimeService.updatePrepTimeDetails(placeUuid, prepTimeRequest)

        if (response.isSuccessful && response.body() != null) {
            val body = response.body() !!
            cacheDetails(body)
            return body
        } else {
            // Any failed or empty response drops the cache, so the next read calls the endpoint.
            clearCache()
            throw MerchantApiException("Error updating prep time: ${response.message()}", response.code())
        }
    }

    /**
     * Updates the prep time, or returns the cached details if the prep time matches the cached default value
     * Emits prep time details, or exception on error
     */
    fun getPrepTimeOrFetch(placeUuid: String, prepTimeMins: Int): Observable<PrepTimeDetails> {
        // Nothing runs until subscription. The service calls block the subscribing thread.
        return Observable.fromCallable {
            // Choosing the cached default skips the update call and emits the cached details as
            // they are.
            if (isDefaultPrepTime(prepTimeMins)) {
                getCachedDetails() ?: fetchPrepTime(placeUuid, prepTimeMins)
            } else {
                fetchPrepTime(placeUuid, prepTimeMins)
            }
        }
    }

    /**
     * Executes a fetch of a prep time from cache or endpoint
     * Emits prep time details, or exception on error
     */
    fun getPrepTime(placeUuid: String): Observable<PrepTimeDetails> {
        return Observable.fromCallable {
            if (ExpiringCache.isValidAt(cachedDetails)) {
                cachedDetails?.second!!
            } else {
                val response = prepTimeService.getPrepTimeDetails(placeUuid)

                if (response.isSuccessful && response.body() != null) {
                    val body = response.body() !!
                    cacheDetails(body)
                    body
                } else {
                    clearCache()
                    throw MerchantApiException("Error retrieving prep time: ${response.message()}", response.code())
                }
            }
        }
    }

    companion object {
        /**
         * 59 minutes is 3,540,000 ms.
         */
        private val CACHE_DURATION_MS = TimeUnit.MINUTES.toMillis(59)
    }
}
