/*
 * Fetches on-board intent data, caches it until its ttl runs out, and uses it to fetch on-board
 * status; it also makes a basic-auth login call. requestOnBoardIntent runs loadIntent on an io
 * thread. loadIntent returns the cached intent while it has not expired, or else calls the service
 * and caches a valid reply. observeCachedStatus reads that same single-entry cache and, if an
 * intent is there, fetches status using its phone number and pin. So status can be observed only
 * after an intent is loaded, and before it expires or clearCache runs.
 */
package com.jalnolin.android.merchant.onboard

import android.util.Base64
import android.util.Log
import androidx.collection.SimpleArrayMap
import com.jalnolin.android.merchant.network.api.OnBoardService
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.service.model.error.NetworkError
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.model.login.LoginResponse
import com.jalnolin.android.merchant.service.model.onboard.OnBoardIntentRequest
import com.jalnolin.android.merchant.service.model.onboard.OnBoardIntentResponse
import com.jalnolin.android.merchant.service.model.onboard.OnBoardStatus
import com.jalnolin.android.merchant.service.util.AuthHeaders
import com.jalnolin.android.merchant.service.util.ApiErrors
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import java.util.concurrent.TimeUnit

class OnBoardRepository(private val onBoardService: OnBoardService) {
    // Holds at most one intent, keyed by its expiration time in millis
    private val intentCache = SimpleArrayMap<Long, OnBoardIntentResponse>(1)

    /**
     * Returns the entry only when its expiration key is later than now. An expired entry stays in
     * the map but is ignored: key 1000 at now 1000 returns null.
     */
    private fun getCachedIntent(now: Long): OnBoardIntentResponse? {
        if (!intentCache.isEmpty) {
            val expiration = intentCache.keyAt(0)
            if (expiration > now) {
                // cache is valid
                val intentData = intentCache[expiration]
                Log.d(TAG, "On-board intent cache [" + intentData + "] is still valid for " + (expiration - now) + " ms")
                return intentData
            }
        }
        return null
    }

    @Throws(MerchantApiException::class)
    private fun loadIntent(intentRequest: OnBoardIntentRequest): OnBoardIntentResponse {
        val now = System.currentTimeMillis()
        val cachedIntent = getCachedIntent(now)
        if (cachedIntent != null) {
            Log.d(TAG, "Returning from cache: \n" + cachedIntent)
            return cachedIntent
        }
        Log.d(TAG, "Requesting on-board intent data: $intentRequest")
        val intentResponse = onBoardService.requestOnBoardIntent(intentRequest)
        val intent = intentResponse.body()
        if (intentResponse.isSuccessful && intent != null && intent.isDataValid()) {
            // ttl is in seconds, so ttl 300 at now 1,000,000 gives the key 1,300,000.
            val expiration = now + TimeUnit.SECONDS.toMillis(intent.ttl.toLong())
            // clear cache
            clearCache()
            intentCache.put(expiration, intent)
            return intent
        }
        // A failed HTTP call, an empty body, or data failing isDataValid all end here, with the
        // HTTP code attached.
        throw MerchantApiException("Invalid data for On-board Intent", intentResponse.code())
    }

    private fun loadStatus(intentRequestData: OnBoardIntentResponse): OnBoardStatus {
        Log.d(TAG, "Requesting on-board intent status for: $intentRequestData")
        val response = onBoardService.getOnBoardStatus(intentRequestData.phoneNumber, intentRequestData.pin)
        if (response.isSuccessful) {
            return response.body()!!
        }
        // Any non-success response becomes an exception, which reaches the observer through the
        // Single's error path.
        throw ApiErrors.toApiException(response)
    }

    fun observeCachedStatus(observer: ResponseObserver<OnBoardStatus>) {
        val intentData = getCachedIntent(System.currentTimeMillis())
        // When no unexpired intent is cached, the observer gets no callback at all.
        if (intentData != null) {
            if (intentData.isDataValid()) {
                // loadStatus runs on an io thread, and the result or error is delivered on the
                // main thread.
                Single.just(intentData)
                        .map<OnBoardStatus> { intentRequestData -> loadStatus(intentRequestData) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(observer)
            } else {
                // This error is sent right away on the caller's thread, not through a Single.
                val errorCode: Int = NetworkError.ERROR_CODE_NOT_FOUND
                observer.onError(MerchantApiException("No cached intent data", errorCode))
            }
        }
    }

    fun clearCache() {
        intentCache.clear()
    }

    fun login(username: String, password: String, observer: ResponseObserver<LoginResponse>) {
        val usernamePassword = "$username:$password"
        val bytes = usernamePassword.toByteArray(Charsets.UTF_8)
        // The credentials are joined by a colon, encoded as UTF-8, then Base64 without line
        // breaks. There is no observeOn here, so the observer is called on the io thread.
        Single.just(AuthHeaders.basicAuthHeader(Base64.encodeToString(bytes, Base64.NO_WRAP)))
                .map { header ->
                    Log.d(TAG, "Login user with basic auth header")
                    val response = onBoardService.login(header)
                    val code = response.code()
                    Log.d(TAG, "Login response code: $code")
                    if (response.isSuccessful) {
                        return@map response.body()
                    }
                    throw ApiErrors.toApiException(response)
                }
                .subscribeOn(Schedulers.io())
                .subscribe(observer)
    }

    fun requestOnBoardIntent(pushToken: String, tabletSerial: String, countryCode: String,
                             observer: ResponseObserver<OnBoardIntentResponse>) {
        Single.just(OnBoardIntentRequest(pushToken, tabletSerial, countryCode))
                .map<OnBoardIntentResponse> { intentRequest -> loadIntent(intentRequest) }
                .retry(2)
                .subscribeOn(Schedulers.io())
                .subscribe(observer)
    }

    companion object {
        private val TAG = OnBoardRepository::class.java.name
    }
}
