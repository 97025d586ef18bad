/*
 * Turns place selection and pause requests into status events or logouts. onPlaceSelected checks
 * the repository's open flag and reads the throttle state once. When throttling is accepting or
 * absent, it maps the store's hours at the current time to an ErrorType. checkAndPause posts
 * LP_NOT_ALLOWED while any job is active and otherwise logs out. The UI sees results only through
 * statusLiveData, each wrapped in a fresh Event.
 */
package com.jalnolin.android.merchant.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import com.jalnolin.android.merchant.datastore.ThrottleStatusEntity
import com.jalnolin.android.merchant.jobs.JobStore
import com.jalnolin.android.merchant.jobs.throttle.ThrottleRepository
import com.jalnolin.android.merchant.login.LoginManager
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.sync.PlaceRepository
import com.jalnolin.android.merchant.util.ErrorType
import com.jalnolin.android.merchant.util.Event
import com.jalnolin.android.merchant.util.StoreHoursChecker
import com.jalnolin.android.merchant.util.StoreStatus
import java.util.Date

/**
 * Contains logic to coordinate show/hide actions if the current stores status allows it to be viewed
 */
class StoreStatusViewModel(private val jobStateController: JobStore,
                           private val placeManager: PlaceRepository,
                           private val loginSessionUtil: LoginManager,
                           private val throttleRepository: ThrottleRepository) : BaseViewModel() {
    companion object {
        private val logTag = StoreStatusViewModel::class.java.name
    }

    /**
     * Kept private so only this class writes to it; the public statusLiveData getter exposes it as
     * plain LiveData.
     */
    private val mutableStatusLiveData = MutableLiveData<Event<ErrorType>>()
    val statusLiveData: LiveData<Event<ErrorType>>
        get() = mutableStatusLiveData

    private fun hasActiveJobs() = jobStateController.countActiveJobs() > 0

    private fun updateStoreStatus(place: Place) {
        // Evaluated against the current clock, so the same place can yield different events when
        // called at different times.
        val storeStatus = StoreHoursChecker.getStoreStatus(place, Date())
        when (storeStatus) {
            StoreStatus.STORE_OPEN -> {
                mutableStatusLiveData.setOrPostValue(Event(ErrorType.LP_PAUSE_ORDERS_TWENTY_MIN))
            }
            StoreStatus.STORE_CLOSING_SOON -> {
                mutableStatusLiveData.setOrPostValue(Event(ErrorType.LP_PAUSE_ORDERS_UNTIL_NEXT_SHIFT))
            }
            StoreStatus.STORE_CLOSED -> {
                mutableStatusLiveData.setOrPostValue(Event(ErrorType.LP_STORE_CLOSED))
            }
        }
    }

    private fun pauseOrdersByUser() = loginSessionUtil.logout("User Initiated")
    private fun showNotAllowed() {
        mutableStatusLiveData.setOrPostValue(Event(ErrorType.LP_NOT_ALLOWED))
    }

    fun handleNoSavedPlace() {
        loginSessionUtil.logout("No saved place")
    }

    fun checkAndPause() {
        // With one active job the count is 1, so LP_NOT_ALLOWED is posted and no logout happens.
        if (hasActiveJobs()) {
            showNotAllowed()
        }
        else {
            pauseOrdersByUser()
        }
    }

    /**
     * Checks whether store is open and takes action accordingly
     */
    fun onPlaceSelected(place: Place) {
        // The repository's open flag is checked before the throttle state; the passed place is
        // used only later, for the hours check.
        if (!placeManager.isOpen()) {
            // Show store is closed message
            mutableStatusLiveData.setOrPostValue(Event(ErrorType.LP_STORE_CLOSED))
        }
        else {
            val throttleLiveData = throttleRepository.getThrottleLiveData()
            // observeForever needs no lifecycle owner, so the observer must remove itself, which
            // it does after its first callback.
            throttleLiveData.observeForever(object : Observer<ThrottleStatusEntity> {
                override fun onChanged(t: ThrottleStatusEntity?) {
                    t?.run {
                        if (isAccepting) {
                            updateStoreStatus(place)
                        }
                        else {
                            mutableStatusLiveData.setOrPostValue(Event(ErrorType.LP_NO_PAUSE_ORDERS_OPTION))
                        }
                    } ?: run {
                        updateStoreStatus(place)
                    }

                    // Removing here makes this a one-shot read; each onPlaceSelected call
                    // registers a new observer.
                    throttleLiveData.removeObserver(this)
                }
            })
        }

    }
}
