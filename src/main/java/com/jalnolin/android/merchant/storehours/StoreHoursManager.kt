/*
 * Creates or deletes a place's regular and special store hours by making one repository call per
 * entry, then reduces all outcomes to a single Boolean. Each public method returns true at once
 * for an empty list. Otherwise, at subscription it builds one fromCallable per entry; each makes a
 * blocking repo call, reports an analytics event built with an HoursEvent.Builder, and wraps the
 * response in a Result. These sources are zipped through NoErrorPredicate, so the stream emits
 * true only if no Result is an error. Work starts only on subscription and runs on the io
 * scheduler.
 */
package com.jalnolin.android.merchant.storehours

import android.util.Log
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.base.models.hours.RegularHours
import com.jalnolin.android.merchant.base.models.hours.SpecialHours
import com.jalnolin.android.merchant.base.models.hours.SpecialHoursWrapper
import com.jalnolin.android.merchant.network.api.StoreHoursRepo
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.util.Result
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * Both dependencies are used only inside the deferred callables, so no network or analytics calls
 * happen until a returned Observable is subscribed.
 */
class StoreHoursManager constructor(
        private val storeHoursService: StoreHoursRepo,
        private val analyticsLogWrapper: AnalyticsTracker) {

    companion object {
        /**
         * The fully qualified class name is used as the log tag for success messages.
         */
        private val TAG = StoreHoursManager::class.java.name
    }

    fun createRegularHours(
            place: Place,
            regularHoursList: List<RegularHours>): Observable<Boolean> {

        // Zipping zero sources would complete without emitting, so the empty case must be answered
        // here to give subscribers a value.
        if (regularHoursList.isEmpty()) {
            // No hours passed in, so nothing to make hours for.
            return Observable.just(true)
        }

        // The flatMap body runs on the io thread at subscription time, so the per-entry callables
        // are rebuilt for every subscriber.
        return Observable.just(place.uuid).flatMap { placeId ->

            val observables = mutableListOf<Observable<Result<*>>>()
            // One builder variable is shared by all callables in this subscription. Zip subscribes
            // to the synchronous sources one after another, so each callable assigns a fresh
            // builder before using it.
            var builder: HoursEvent.Builder? = null

            for (hours in regularHoursList) {
                observables.add(

                    Observable.fromCallable {
                        builder = HoursEvent.Builder()
                        builder?.run { setRegularHour(hours)}

                        val response = storeHoursService.setRegularHours(
                                placeId,
                                hours)
                        // A non-2xx response does not throw. It becomes an error Result carrying
                        // the offending entry, and the zip predicate later turns that into false.
                        if (!response.isSuccessful) {
                            val error = MerchantApiException("Create Regular Hour Error: ${
                            response.errorBody()?.string()} for $hours",
                                    response.code())

                            builder?.run { setFailure(error.message, error.code)}
                            // The failure event is sent before the Result is returned, so
                            // analytics see each failed entry even though the caller only gets one
                            // Boolean.
                            analyticsLogWrapper.trackOperatingHoursSetFailed(builder!!.build())
                            Result.error(error, hours)
                        } else {

                            Log.d(TAG, "Regular hour create success for $hours")
                            analyticsLogWrapper.trackOperatingHoursSet(builder!!.build())
                            // The callable must return non-null, so the response body is asserted
                            // present. A successful response with an empty body would make this
                            // entry error instead of emitting.
                            Result.success(response.body()!!)
                        }
                    })
            }

            // Each source emits exactly one Result, so zip emits once. delayError true lets the
            // other sources finish their calls even if one throws, and the buffer size matches the
            // number of sources. An exception thrown by a repo call reaches the subscriber as
            // onError, not false.
            Observable.zipIterable(observables, getErrorPredicate(),
                    true,
                    regularHoursList.size)

        }.subscribeOn(Schedulers.io())
    }

    fun createSpecialHours(
            place: Place,
            specialHoursWrapper: SpecialHoursWrapper): Observable<Boolean> {

        // The wrapper is unwrapped once, and that same list drives both the empty check and the
        // loop.
        val specialHoursList = specialHoursWrapper.unwrapSpecialHours()
        // An empty special hours list returns true directly, since zipping zero sources
        // completes without emitting anything.
        if (specialHoursList.isEmpty()) {
            return Observable.just(true)
        }
        return Observable.just(place.uuid).flatMap { placeId ->

            val observables = mutableListOf<Observable<Result<*>>>()
            var builder: HoursEvent.Builder? = null
            for (hours in specialHoursList) {
                observables.add(

                    Observable.fromCallable {
                        builder = HoursEvent.Builder()
                        builder?.run { setSpecialHour(hours) }

                        // The remote call is blocking; subscribeOn below keeps it off the caller's
                        // thread.
                        val response = storeHoursService.setSpecialHours(placeId, hours)
                        if (!response.isSuccessful) {
                            val error = MerchantApiException("Create Special Hour Error: ${
                            response.errorBody()?.string()} for $hours",
                                    response.code())
                            builder?.run {setFailure(error.message, error.code)}

                            analyticsLogWrapper.trackSpecialHoursSetFailed(builder!!.build())
                            Result.error(error, hours)
                        } else {

                            // Only the date is logged on success, while failure messages include
                            // the whole entry.
                            Log.d(TAG, "Special hour create success for ${hours.date}")
                            analyticsLogWrapper.trackSpecialHoursSet(builder!!.build())
                            Result.success(response.body()!!)
                        }
                    })
            }

            // This follows the same zip contract as createRegularHours. For example, three entries
            // where the second fails emit a single false after all three calls are made.
            Observable.zipIterable(observables, getErrorPredicate(), true, specialHoursList.size)

        }.subscribeOn(Schedulers.io())
    }

    fun deleteRegularHours(
            place: Place,
            regularHoursList: List<RegularHours>): Observable<Boolean> {

        if (regularHoursList.isEmpty()) {
            // no hours passed in, so nothing to delete
            return Observable.just(true)
        }

        return Observable.just(place.uuid).flatMap { placeId ->

            val observables = mutableListOf<Observable<Result<*>>>()
            var builder: HoursEvent.Builder? = null
            for (hours in regularHoursList) {
                observables.add(

                        Observable.fromCallable {
                            builder = HoursEvent.Builder()
                            builder?.run { setRegularHour(hours) }

                            // Deletion is by the entry's hourId converted to a string, so each
                            // entry must already carry the id assigned when it was created.
                            val response = storeHoursService.deleteRegularHour(
                                    placeId,
                                    hours.hourId.toString())
                            if (!response.isSuccessful) {
                                val error = MerchantApiException("Delete Regular Hour Error: ${
                                response.errorBody()?.string()} for $hours",
                                        response.code())
                                analyticsLogWrapper.trackOperatingHoursDeleteFailed(
                                        builder!!.build())
                                // Failed deletes are reported through analytics, but the event
                                // carries only the regular hour fields set above.
                                Result.error(error, hours)
                            } else {

                                Log.d(TAG, "Regular hour delete success for $hours")
                                analyticsLogWrapper.trackOperatingHoursDeleted(
                                        builder!!.build())
                                // A successful delete returns the input entry rather than the
                                // response body; the predicate checks only status, so either
                                // payload works.
                                Result.success(hours)
                            }
                        })
            }

            Observable.zipIterable(observables, getErrorPredicate(), true, regularHoursList.size)

        }.subscribeOn(Schedulers.io())
    }

    fun deleteSpecialHours(
            place: Place,
            specialHoursWrapper: SpecialHoursWrapper): Observable<Boolean> {

        val specialHoursList = specialHoursWrapper.unwrapSpecialHours()
        if (specialHoursList.isEmpty()) {
            // no hours passed in, so nothing to delete
            return Observable.just(true)
        }
        // This builder is declared outside flatMap, so a single variable is captured by every
        // subscription to the returned Observable.
        var builder: HoursEvent.Builder? = null
        return Observable.just(place.uuid).flatMap { placeId ->

            val observables = mutableListOf<Observable<Result<*>>>()

            for (hours in specialHoursList) {
                observables.add(

                    Observable.fromCallable {
                        builder = HoursEvent.Builder()
                        builder?.run { setSpecialHour(hours) }

                        // Special hours are likewise deleted by hourId string under the place's
                        // uuid.
                        val response = storeHoursService.deleteSpecialHour(
                                placeId, hours.hourId.toString())

                        if (!response.isSuccessful) {
                            val error = MerchantApiException("Delete Special Hour Error: ${
                            response.errorBody()?.string()} for $hours",
                                    response.code())
                            builder?.run {setFailure(error.message, error.code)}

                            analyticsLogWrapper.trackSpecialHoursDeleteFailed(builder!!.build())
                            Result.error(error, hours)
                        } else {

                            Log.d(TAG, "Special hour delete success for ${hours.date}")
                            analyticsLogWrapper.trackSpecialHoursDeleted(builder!!.build())
                            Result.success(hours)
                        }
                    })
            }

            // The result is true only if every special hour delete returned a successful response.
            Observable.zipIterable(observables, getErrorPredicate(), true, specialHoursList.size)

        }.subscribeOn(Schedulers.io())
    }

    // Emits true only when none of the zipped results is an error.
    private object NoErrorPredicate : Function<Array<Any?>, Boolean> {

        /**
         * Scans the zipped values in order and returns false at the first Result whose status is
         * ERROR. For [success, error, success] it stops at the second element. Values that are not
         * Results are ignored, and an empty array yields true.
         */
        override fun apply(proxies: Array<Any?>): Boolean {

            for (proxy in proxies) {
                if (proxy is Result<*> && Result.Status.ERROR == proxy.status) {
                    return false
                }
            }
            return true
        }
    }

    /**
     * Returns the same stateless singleton on every call, so all four operations share one
     * predicate instance.
     */
    private fun getErrorPredicate(): Function<Array<Any?>, Boolean> {

        return NoErrorPredicate
    }
}
