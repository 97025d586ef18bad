/*
 * Keeps food fight details, weight options and one-shot errors for the UI as LiveData, all fed
 * from an injected repository. A subscription made in init copies every value the repository's
 * details subject emits into `details`. loadFoodFightDetails and requestPickup both first resolve
 * the current place through PlaceAuth and then call the repository with its uuid. Their
 * subscriptions go into the base class's `disposables`, while the subject subscription is kept
 * separately and disposed in onCleared.
 */
package com.jalnolin.android.merchant.foodfight

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.base.DashboardViewModel
import com.jalnolin.android.merchant.base.models.foodfight.WeightOption
import com.jalnolin.android.merchant.jobs.cards.foodfight.FoodFightAnalyticsEvent
import com.jalnolin.android.merchant.network2.PlaceAuth
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.util.Event
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.net.HttpURLConnection

class FoodFightViewModel(app: Application) : DashboardViewModel(app) {

    companion object {
        val TAG: String = FoodFightViewModel::class.java.name ?: ""
    }

    private val detailsData = MutableLiveData<FoodFightDetails>()
    /**
     * Weight options and errors are wrapped in Event, while details are posted bare.
     */
    private val weightOptionsData = MutableLiveData<Event<MutableList<WeightOption>>>()
    private val errorData = MutableLiveData<Event<FoodFightError>>()

    /**
     * Assigned once in init and disposed in onCleared, because it is not part of `disposables`.
     */
    private val detailsDisposable: Disposable

    val weightOptions: LiveData<Event<MutableList<WeightOption>>>
        get() = weightOptionsData

    val errors: LiveData<Event<FoodFightError>>
        get() = errorData

    val details: LiveData<FoodFightDetails>
        get() = detailsData

    /**
     * Injection runs before the subject subscription below uses foodFightRepository.
     */
    init {
        (app as MerchantApplication).appComponent.inject(this)
        detailsDisposable = foodFightRepository.detailsSubject.subscribe({ details ->
            detailsData.setOrPostValue(details)
        }, {
            // If the subject errors, observers get an empty FoodFightDetails instead, and Rx ends
            // the subscription, so no later details arrive through it.
            detailsData.setOrPostValue(FoodFightDetails())
        })
    }

    override fun onCleared() {
        super.onCleared()
        detailsDisposable.dispose()
    }

    /**
     * The fetched value is discarded by NoOpConsumer, so `details` changes only through the
     * subject subscription from init; forceUpdate is passed to the repository unchanged.
     */
    fun loadFoodFightDetails(forceUpdate: Boolean = false) {
        disposables.add(PlaceAuth.createWithoutHeader(placeManager)
                .flatMap<FoodFightDetails> { placeAuth ->
                    val placeUuid = placeAuth.place.uuid
                    foodFightRepository.fetchFoodFightDetails(placeUuid, forceUpdate)
                }
                .subscribe(NoOpConsumer(), Consumer<Throwable> { throwable ->
                    Log.e(TAG, "Failed to retrieve the FoodFightDetails", throwable)
                    // Failures of either the place lookup or the fetch end up here as
                    // FAILED_TO_LOAD_DETAILS.
                    errorData.setOrPostValue(Event(FoodFightError.FAILED_TO_LOAD_DETAILS))
                }))
    }

    /**
     * Fills the analytics builder as the call proceeds: weight before the request, the first job's
     * uuid on success, and a failure code on error; the builder is built and tracked on both
     * paths.
     */
    fun requestPickup(weightOption: WeightOption, eventsDataBuilder: FoodFightAnalyticsEvent.Builder) {
        disposables.add(PlaceAuth.createWithoutHeader(placeManager)
                .flatMap<FoodFightDetails> { placeAuth ->
                    eventsDataBuilder.setWeight(weightOption)
                    val placeId = placeAuth.place.uuid
                    foodFightRepository.requestFoodFight(placeId, weightOption)
                }
                .subscribe({ details ->
                    if (!details.foodFightJobs.isEmpty()) {
                        // Only the first job's uuid is recorded; an empty job list leaves the job
                        // uuid unset.
                        eventsDataBuilder.setJobUuid(details.foodFightJobs[0].uuid)
                    }
                    analyticsLogger.trackFoodFightRequestPickupTapped(eventsDataBuilder.build())
                }, { throwable ->
                    errorData.setOrPostValue(Event(FoodFightError.FAILED_TO_REQUEST_PICKUP))
                    if (throwable is MerchantApiException) {
                        eventsDataBuilder.setFailure(throwable.code, throwable.message)
                    } else {
                        // Non-API errors are logged as HTTP 500; for example, an IOException with
                        // message "timeout" becomes setFailure(500, "timeout").
                        eventsDataBuilder.setFailure(HttpURLConnection.HTTP_INTERNAL_ERROR, throwable.message)
                    }
                    analyticsLogger.trackFoodFightRequestPickupError(eventsDataBuilder.build())
                }))
    }

    //updates the weightOptions live data based on the details subject
    fun observeDetails() {
        // This subscription is not added to `disposables`; it relies on the observer disposing
        // itself.
        foodFightRepository.detailsSubject.subscribe(object : ResponseObserver<FoodFightDetails>() {
            override fun onResponse(details: FoodFightDetails) {
                weightOptionsData.setOrPostValue(Event(details.weightOptions))
                // Disposing after the first response means only one details value reaches
                // weightOptions per observeDetails call.
                disposable.dispose()
            }
        })
    }

    /**
     * Success handler for loadFoodFightDetails, which ignores the result.
     */
    private class NoOpConsumer : Consumer<FoodFightDetails> {
        @Throws(Exception::class)
        override fun accept(details: FoodFightDetails?) {
            //do nothing
        }
    }
}
