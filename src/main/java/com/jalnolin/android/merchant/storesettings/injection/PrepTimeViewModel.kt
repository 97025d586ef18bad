/*
 * Keeps a store's prep-time settings for the UI and publishes each network outcome as a success or
 * error Result through two LiveData holders. Both loadPrepTime and updatePrepTime first resolve
 * the current place through PlaceAuth, then query PrepTimeRepository on the IO scheduler, and pass
 * the stream to an observer built by createCallback. That observer posts the outcome and, for
 * updates, logs analytics. The repositories and tracker are injected in init, so the public
 * methods depend on that injection having run first.
 */
package com.jalnolin.android.merchant.storesettings.injection

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.base.models.preptime.PrepTimeDetails
import com.jalnolin.android.merchant.network2.PlaceAuth
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.service.model.error.NetworkError
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.sync.PlaceRepository
import io.reactivex.Observable

class PrepTimeViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        private val TAG: String = PrepTimeViewModel::class.java.name
    }

    /**
     * These lateinit fields are filled by appComponent.inject in init, and reading one before
     * injection throws UninitializedPropertyAccessException.
     */
    lateinit var prepTimeManager: PrepTimeRepository

    lateinit var placeManager: PlaceRepository

    lateinit var analyticsLogWrapper: AnalyticsTracker

    val prepTimeDetailsResult: MutableLiveData<Result<PrepTimeDetails>>

    /**
     * Only Closed Mode Screen updates write here, and they post the requested minutes rather than
     * a server value.
     */
    var prepTimeMinsResult: MutableLiveData<Result<Int>>
        private set

    init {
        (application as MerchantApplication)
            .appComponent
            .inject(this)

        // Both LiveData are created after injection, and subscribers get no value until the first
        // request finishes.
        prepTimeDetailsResult = MutableLiveData()
        prepTimeMinsResult = MutableLiveData()
    }

    /**
     * The subscription is not kept, so results reach the UI only through prepTimeDetailsResult.
     */
    fun loadPrepTime() {
        fetchPrepTimeDetails()
            .subscribe(createCallback(
                liveData = prepTimeDetailsResult,
                dataTransformer = { data -> data }
            ))
    }

    /**
     * subscribeOn(io) keeps the place lookup and the fetch off the main thread, so the callbacks
     * run off it too.
     */
    private fun fetchPrepTimeDetails(): Observable<PrepTimeDetails> {
        return PlaceAuth.createWithoutHeader(placeManager)
            .flatMap { placeAuth: PlaceAuth ->
                prepTimeManager.getPrepTime(placeAuth.place.uuid)
            }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

    /**
     * Each emitted PrepTimeDetails is mapped by dataTransformer into Result.success. A non-null
     * origin marks the call as an update that must be logged, and errorHandler runs before the
     * error Result is posted.
     */
    private fun <T> createCallback(
        liveData: MutableLiveData<Result<T>>,
        dataTransformer: (PrepTimeDetails) -> T,
        errorHandler: (Throwable) -> Unit = { _ -> },
        origin: String? = null
    ): ResponseObserver<PrepTimeDetails> {
        return object : ResponseObserver<PrepTimeDetails>() {
            override fun onNext(prepTimeDetails: PrepTimeDetails) {
                // postValue is used because onNext runs on an IO thread, where setValue would not
                // be allowed.
                liveData.postValue(Result.success(dataTransformer(prepTimeDetails)))
                if (origin != null) {
                    val event = PrepTimeFailureEvent.Builder(origin)
                        .setNewPrepTime(prepTimeDetails.getDefaultPrepTimeMins() ?: -1)
                        .build()
                    analyticsLogWrapper.trackDefaultPrepTimeSet(event)
                }
            }

            override fun onError(t: Throwable) {
                errorHandler(t)
                // Every failure is wrapped in MerchantApiException, so observers see a single
                // error type.
                liveData.postValue(Result.error(MerchantApiException(t)))
            }
        }
    }

    fun updatePrepTime(prepTimeMins: Int, origin: String) {
        // When cached details say prep time isn't required, the method returns with nothing
        // posted, so observers get no update.
        if (!isPrepTimeRequired()) return

        // The closed mode screen only needs the new minutes value, other screens get the full details
        val callback = when (origin) {
            "Closed Mode Screen" -> createCallback(
                liveData = prepTimeMinsResult,
                dataTransformer = { prepTimeMins },
                origin = origin
            )
            else -> createCallback(
                liveData = prepTimeDetailsResult,
                dataTransformer = { data -> data },
                origin = origin
            )
        }

        PlaceAuth.createWithoutHeader(placeManager)
            .flatMap { placeAuth: PlaceAuth ->
                prepTimeManager.getPrepTimeOrFetch(placeAuth.place.uuid, prepTimeMins)
            }
            .doOnError { throwable: Throwable ->
                val apiException = throwable as? MerchantApiException ?: MerchantApiException(throwable)
                if (apiException != null) {
                    val error = PrepTimeFailureEvent.Builder(origin)
                        .setError(prepTimeMins, NetworkError(apiException.code, apiException.message))
                        .build()
                    analyticsLogWrapper.trackDefaultPrepTimeUpdateFailure(error)
                }
            }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(callback)
    }

    /**
     * Never null: with no cached details it builds a default request with 20 through
     * createDefaultPrepTimeRequest.
     */
    fun getPrepTimeDetails(): PrepTimeDetails {
        return prepTimeManager
            .getCachedDetails()
            ?: PrepTimeDetails.createDefaultPrepTimeRequest(20)
    }

    /**
     * Reads only the cache or the default and makes no network call, so a stale cache can block
     * updatePrepTime.
     */
    fun isPrepTimeRequired(): Boolean {
        return getPrepTimeDetails().getPrepTimeRequired()
    }
}
