/*
 * Works out a StoreStatus from whether the place is open, whether the store is throttled and
 * whether orders are pending. On creation it subscribes to the place repository's kiosk-mode
 * stream and emits a store-state event on each update, and callers then call updateStatus to
 * recompute from the latest flags. setThrottled and setHasPendingOrders only store flags, and the
 * latter may also emit a state event. status changes only when updateStatus runs.
 */
package com.jalnolin.android.merchant.jobs.throttle

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.base.BaseViewModel
import com.jalnolin.android.merchant.jobs.StoreStatus
import com.jalnolin.android.merchant.sync.PlaceRepository
import com.jalnolin.android.merchant.util.Event
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class StoreStatusViewModel(
        private val placeManager: PlaceRepository,
        private val disposables: CompositeDisposable)
    : BaseViewModel() {

    private val storeClosedEvents = MutableLiveData<Event<Unit>>()
    private val storeStateEvents: MutableLiveData<Event<Unit>> = MutableLiveData()

    private var throttled: Boolean = false
    private var hasPendingOrders: Boolean = false

    var status: StoreStatus = StoreStatus.UNKNOWN
        private set

    init {
        subscribeToPlaceStatus()
    }

    private fun subscribeToPlaceStatus(): Boolean {
        return disposables.add(placeManager.getKioskModeObservable()
                .subscribeOn(Schedulers.io())
                .subscribe({
                    Log.d(tag, "Place status updated. Updating Store State")
                    storeStateEvents.setOrPostValue(Event(Unit))
                }, PlaceStatusErrorLogger)
        )
    }

    fun getStoreClosedEvents(): LiveData<Event<Unit>> {
        return storeClosedEvents
    }

    fun getStoreStateEvents(): LiveData<Event<Unit>> {
        return storeStateEvents
    }

    fun isStoreClosed(): Boolean {
        return StoreStatus.isClosed(status)
    }

    fun setHasPendingOrders(hasPendingOrders: Boolean) {
        this.hasPendingOrders = hasPendingOrders
        // This compares against the last computed status. It asks for a refresh when status says
        // open but the place is closed and no orders remain, or when status says not open but
        // orders have arrived.
        if ((StoreStatus.isOpen(status) && !placeManager.isOpen() && !hasPendingOrders) ||
                (!StoreStatus.isOpen(status) && hasPendingOrders)) {
                    // Assigning value directly must happen on the main thread, as LiveData
                    // requires for setValue.
                    storeStateEvents.value = Event(Unit)
                }
    }

    fun updateStatus(): StoreStatus {
        // Pending orders keep the store active even when the place is closed. For example, a
        // closed place with a pending order while throttled gives THROTTLED_PENDING_ORDERS.
        if (placeManager.isOpen() || hasPendingOrders) {
            status = if (throttled)
                if (hasPendingOrders) StoreStatus.THROTTLED_PENDING_ORDERS else StoreStatus.THROTTLED_NO_PENDING_ORDERS
            else
                if (hasPendingOrders) StoreStatus.HAS_PENDING_ORDERS else StoreStatus.WAITING_FOR_ORDERS

        } else {
            status = StoreStatus.STORE_CLOSED
            // The closed event fires only when the store is closed while throttled, and it repeats
            // on every updateStatus call in that state.
            if (throttled) storeClosedEvents.setOrPostValue(Event(Unit))
        }

        return status
    }

    fun setThrottled(throttled: Boolean) {
        this.throttled = throttled
    }

    private object PlaceStatusErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            Log.e(tag, "Failed to update place status")
        }
    }

    companion object {
        val tag: String = StoreStatusViewModel::class.java.name ?: ""
    }
}
