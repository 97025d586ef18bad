/*
 * Loads a store's regular and special hours and sends create, update and delete requests for them,
 * reporting each outcome through its own LiveData. fetchPlace must succeed first: it caches the
 * Place that runWithPlace and updateRegularHours need, and until then those calls only post an
 * error. Special-hours changes go through runWithPlace and one shared observer from
 * newHoursCallback. A successful change resets the job sync idle state and refreshes the
 * open/close status, which schedules SetStoreOpenCloseService. Every result is sent with
 * postValue, so it may come from a background thread.
 */
package com.jalnolin.android.merchant.storehours

import android.app.Application
import android.util.Log
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.base.models.hours.RegularHours
import com.jalnolin.android.merchant.base.models.hours.RegularHoursWrapper
import com.jalnolin.android.merchant.base.models.hours.SpecialHoursWrapper
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.service.model.error.NetworkError
import com.jalnolin.android.merchant.service.model.place.OpenCloseResponse
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.sync.JobSyncManager
import com.jalnolin.android.merchant.sync.SetStoreOpenCloseService
import com.jalnolin.android.merchant.base.DashboardViewModel
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import javax.inject.Inject

/**
 * placeManager, disposables and appContext are not declared in this class; all requests use the
 * injected managers.
 */
class StoreHoursViewModel(app: Application) : DashboardViewModel(app) {

    @Inject lateinit var storeHoursManager: StoreHoursManager
    @Inject lateinit var jobSyncManager: JobSyncManager

    /**
     * Set only by setPlace, so it stays null until a fetch succeeds; setPlaceError does not clear
     * it, so a failed refresh keeps the last good Place.
     */
    private var place: Place? = null

    /**
     * Posted together with specialHoursData; on error both carry the exception and an empty list.
     */
    val regularHoursData = MutableLiveData<Result<Collection<RegularHoursWrapper>>>()
    val specialHoursData = MutableLiveData<Result<Collection<SpecialHoursWrapper>>>()
    /**
     * These three carry the affected special-hours date, both on success and on network error.
     */
    val createSpecialHoursResult = MutableLiveData<Result<String>>()
    val updateSpecialHoursResult = MutableLiveData<Result<String>>()
    val deleteSpecialHoursResult = MutableLiveData<Result<String>>()
    val regularHoursUpdateResult = MutableLiveData<Result<Boolean>>()

    /**
     * Injection must happen here, before any method reads the lateinit managers, or they throw
     * UninitializedPropertyAccessException.
     */
    init {
        (app as MerchantApplication).appComponent.inject(this)
    }

    /**
     * Runs the action only when a Place is cached and passes syncOpenCloseStatus as the completion
     * callback; otherwise it posts an error to the given LiveData and sends no request.
     */
    private fun runWithPlace(liveData: MutableLiveData<Result<String>>,
                             action: (Place, () -> Boolean) -> Unit) {
        // The property is copied to a local because a mutable var cannot be smart-cast to
        // non-null.
        val place = place
        if (place != null) {
            action(place, ::syncOpenCloseStatus)
        } else {
            liveData.postValue(Result.error(IllegalStateException(
                    "No Place Details")))
        }
    }

    private fun setPlace(place: Place) {
        this.place = place
        regularHoursData.postValue(Result.success(place.regularHoursMap.values))
        specialHoursData.postValue(Result.success(place.specialHoursList))
    }

    private fun setPlaceError(exception: Exception) {
        regularHoursData.postValue(Result.error(exception, arrayListOf()))
        specialHoursData.postValue(Result.error(exception, arrayListOf()))
    }

    /**
     * Subscribes to checkOpenStatus(false) and adds the subscription to disposables. It returns
     * add's Boolean result, which is why callbacks are typed () -> Boolean.
     */
    private fun syncOpenCloseStatus(): Boolean {
        return disposables.add(placeManager.checkOpenStatus(false)
                .subscribe(Consumer<Pair<Result<OpenCloseResponse>, Boolean>> { pair ->
                    Log.d(tag, "Update open/close status after hours change")
                    // Only the Result in pair.first is used; when it has data, a
                    // SetStoreOpenCloseService job is scheduled with it, and the Boolean in
                    // pair.second is ignored.
                    pair.first?.data?.let { response ->
                        SetStoreOpenCloseService.schedule(appContext, response, tag)
                    }
                }, FailureLogger))
    }

    /**
     * Builds the observer shared by create, update and delete. onNext routes to onResult; a false
     * response is treated as a network error. The callback runs after success and after a network
     * error, so the open/close status is refreshed either way. Only success resets the idle state.
     */
    private fun newHoursCallback(liveData: MutableLiveData<Result<String>>,
                                 date: String,
                                 callback: () -> Boolean):
            ResponseObserver<Boolean> {
        return object : ResponseObserver<Boolean>() {
            override fun onNext(response: Boolean) {
                onResult(response)
            }

            override fun onNetworkError(networkError: NetworkError?) {
                val error = networkError ?:
                        NetworkError.defaultError(
                                "Unknown error while changing special hours for $date")
                liveData.postValue(Result.networkError(error, date))
                callback()
            }

            override fun onResult(success: Boolean) {
                if (success) {
                    jobSyncManager.resetIdleState()
                    liveData.postValue(Result.success(date))
                    callback()
                } else {
                    // For example, a false response for a date leads to onNetworkError(null),
                    // which posts a default error naming that date and then runs the callback.
                    onNetworkError(null)
                }
            }
        }
    }

    /***
     * Updates special hours by deleting the old hours and then creating the new ones.
     * Both must have the same date.
     * @param oldHours The special hours to delete.
     * @param newHours The special hours to create.
     */
    fun updateSpecialHours(oldHours: SpecialHoursWrapper, newHours: SpecialHoursWrapper) {
        // An update is a delete followed by a create for one date, so a mismatch posts an error
        // and sends no request.
        val date = oldHours.date
        if (date != newHours.date) {
            updateSpecialHoursResult.postValue(Result.error(
                    IllegalArgumentException("Invalid data, dates do not match for update!")))
            return
        }

        Log.d(tag, "Updating special hours for $date")
        runWithPlace(updateSpecialHoursResult) { place: Place,
                                                 completionCallback: () -> Boolean ->
            Log.d(tag, "Deleting special hours for $date")
            // The create is subscribed only after the delete returns true. On false, the throw
            // ends the chain with an error and the new hours are not created.
            storeHoursManager.deleteSpecialHours(place, oldHours)
                    .flatMap { deleteResponse: Boolean ->
                        if (deleteResponse) {
                            Log.d(tag, "Creating special hours for $date")
                            storeHoursManager.createSpecialHours(place, newHours)
                        } else {
                            throw IllegalStateException(
                                    "Delete special hours request failed")
                        }
                    }
                    .subscribe(newHoursCallback(updateSpecialHoursResult, date, completionCallback))
        }
    }

    /**
     * getPlace receives the inverse of forceRefresh. The Place is only cached when a SUCCESS
     * result arrives.
     */
    fun fetchPlace(forceRefresh: Boolean) {
        placeManager.getPlace(forceRefresh.not()).subscribe(
                object: ResponseObserver<Result<Place>>() {
                    // The original throwable is only logged; the LiveData gets a generic
                    // RuntimeException.
                    override fun onError(throwable: Throwable) {
                        Log.e(tag, "Error request Hours Data", throwable)
                        setPlaceError(RuntimeException("Error fetching place"))
                    }

                    override fun onNext(placeResource: Result<Place>) {
                        when(placeResource.status) {
                            // A SUCCESS result with null data changes nothing. Statuses other than
                            // SUCCESS and ERROR are skipped.
                            Result.Status.SUCCESS -> placeResource.data?.let { setPlace(it) }
                            // An ERROR result must carry an exception; a null one throws here.
                            Result.Status.ERROR -> setPlaceError(placeResource.error!!)
                            else -> {
                                // Ignore anything else
                            }
                        }
                    }
                }
        )
    }

    /**
     * Returns null while no Place is cached.
     */
    fun findSpecialHoursByDate(date: String): SpecialHoursWrapper? {
        return place?.findSpecialHourByDate(date)
    }

    /**
     * Returns null while no Place is cached.
     */
    fun findRegularHoursByDay(days: Int): RegularHoursWrapper? {
        return place?.findRegularHoursByDay(days)
    }

    fun createSpecialHours(specialHoursWrapper: SpecialHoursWrapper) {
        val date = specialHoursWrapper.date
        Log.d(tag, "Creating special hours for $date")
        runWithPlace(createSpecialHoursResult) { place: Place, callback: () -> Boolean ->
            val request = storeHoursManager.createSpecialHours(place, specialHoursWrapper)
            request.subscribe(newHoursCallback(createSpecialHoursResult, date, callback))
        }
    }

    fun deleteSpecialHours(specialHoursWrapper: SpecialHoursWrapper) {
        val date = specialHoursWrapper.date
        Log.d(tag, "Deleting special hours for $date")
        runWithPlace(deleteSpecialHoursResult) { place: Place, callback: () -> Boolean ->
            val request = storeHoursManager.deleteSpecialHours(place, specialHoursWrapper)
            request.subscribe(newHoursCallback(deleteSpecialHoursResult, date, callback))
        }
    }

    /**
     * Replaces regular hours by deleting the old ones and creating the new ones. Unlike the
     * special-hours path, the open/close status is refreshed only on success, not after a network
     * error.
     */
    fun updateRegularHours(oldHours: List<RegularHoursWrapper>,
                           newHours: List<RegularHoursWrapper>) {
        val place = place
        if (place == null) {
            regularHoursUpdateResult.postValue(Result.error(
                    IllegalArgumentException("Place is invalid")))
            return
        }

        Log.d(tag, "Updating regular hours...")
        // Wrapping the Place in Observable.just defers building the lists until subscription,
        // inside the same chain as the requests.
        Observable.just(place)
                .flatMap { place: Place ->
            // Only hours that already have an id on the server can be deleted
            val deleteList = arrayListOf<RegularHours>()
            // Hours with a null or -1 hourId are skipped; for example, an hourId of 12 is deleted,
            // while an unsaved entry with a null hourId is not.
            oldHours.forEach { hoursWrapper: RegularHoursWrapper ->
                deleteList.addAll(hoursWrapper.unwrapRegularHours().filter {
                    (it.hourId ?: -1) != -1
                })
            }
            Log.d(tag, "Regular Hours Delete List\n: $deleteList")
            val createList = arrayListOf<RegularHours>()
            // Only new hours with a valid hour segment are sent, so an empty or incomplete day is
            // left out of the create request.
            newHours.forEach { hoursWrapper: RegularHoursWrapper ->
                createList.addAll(hoursWrapper.unwrapRegularHours().filter {
                    it.hasValidHourSegment()
                })
            }
            Log.d(tag, "Regular Hours Create List\n: $createList")
            // The create runs only if the delete reports true; a false delete throws, which ends
            // the chain before any create.
            storeHoursManager.deleteRegularHours(place, deleteList)
                    .flatMap { deleteResponse: Boolean ->
                if (deleteResponse) {
                    Log.d(tag, "Creating regular hours...")
                    storeHoursManager.createRegularHours(place, createList)
                } else {
                    throw IllegalStateException("Delete regular hours request failed")
                }
            }
        }.subscribe(object : ResponseObserver<Boolean>() {
            override fun onNext(success: Boolean) {
                onResult(success)
            }

            override fun onNetworkError(networkError: NetworkError?) {
                val error = networkError ?:
                NetworkError.defaultError("Unknown error while updating regular hours")
                regularHoursUpdateResult.postValue(Result.networkError(error, false))
            }

            override fun onResult(success: Boolean) {
                if (success) {
                    Log.d(tag, "Update Regular Hours Success!")
                    jobSyncManager.resetIdleState()
                    syncOpenCloseStatus()
                    regularHoursUpdateResult.postValue(Result.success(true))
                } else {
                    onNetworkError(null)
                }
            }
        })
    }

    /**
     * Logs a fixed message and drops the throwable, so an open/close check failure never reaches
     * any LiveData.
     */
    private object FailureLogger: Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Log.d(tag, "Failed to update open/close status after hours change")
        }
    }

    /**
     * tag is the class's full name, kept in the companion so the static FailureLogger object can
     * log with it.
     */
    companion object {
        val tag: String
        get() = classTag

        private val classTag: String = StoreHoursViewModel::class.java.name ?: ""
    }
}
