/*
 * Loads the completed jobs of one day as a stream that first emits a loading Result, then either
 * success or error. A past day is fetched from the server only for the part not yet recorded in a
 * sorted set of cached instants, which is kept in preferences and re-read at each load. Fetched
 * jobs are saved to the store, and then the whole day is read back. Each stored entity's fields
 * are decrypted and their JSON parsed into CompletedJob objects. The emitter is never completed.
 */
package com.jalnolin.android.merchant.completed

import android.util.Log
import com.google.gson.Gson
import com.jalnolin.android.merchant.api.JobsApi
import com.jalnolin.android.merchant.service.model.CompletedJob
import com.jalnolin.android.merchant.service.model.CompletedOrder
import com.jalnolin.android.merchant.service.model.DeliveriesResponse
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.DateTimeUtils
import com.jalnolin.android.merchant.util.SecurityUtils
import com.jalnolin.android.merchant.curbside.util.DateUtils2
import shared.common.android.util.gson.GsonFactory
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import java.util.TreeSet
import java.util.concurrent.TimeUnit

class CompletedJobCache(private val apiService: JobsApi,
                        private val helper: CompletedJobStore,
                        private val merchantSharedPreferences: AppPreferences) {
    /**
     * Gson cannot recover a generic list type from a class literal, so the type token keeps the
     * element type.
     */
    private val pricingLineItemListType = PricingLineItemListType().type
    private val gson: Gson = GsonFactory.create()
    /**
     * Null until the first load reads it. Its entries are instants at which a day's fetched range
     * ended, in ascending order.
     */
    private var cachedDates: TreeSet<Date>? = null

    fun loadCompletedJobs(date: Date, refresh: Boolean): Observable<Pair<Date, Result<List<CompletedJob>>>> {
        return Observable.create<Pair<Date, Result<List<CompletedJob>>>> { emitter ->
            readCachedDates()

            val yesterday = DateUtils2.getYesterday()
            val targetDate = DateTimeUtils.getStartOfDay(date)
            // End of day is both the upper bound of the request and the marker stored once a fetch
            // succeeds.
            val target = DateTimeUtils.getEndOfDay(date)
            // Yesterday and later days, or any refresh, always start from midnight. Older days
            // resume from a cached marker. A marker at end of day makes start equal target, so the
            // request is skipped, while a marker at 14:00 fetches only from 14:00 to end of day.
            val start = if (refresh || !date.before(yesterday)) {
                targetDate
            } else {
                // Start from the date already cached for this day, if any
                findCachedDate(date)
            }
            // Request from the server only if the day is not fully cached
            val shouldRequest = !DateTimeUtils.isSameInstant(target, start)

            Log.d(TAG, "Start loading the completed jobs :$targetDate")
            // Sent before any I/O, with no data, so the screen can show progress at once.
            emitter.onNext(Pair(targetDate, Result.FACTORY.loading(null)))
            if (shouldRequest) {
                // The save's return value is dropped. The emitted list is the full stored day,
                // including jobs saved by earlier fetches, not just the new range.
                requestDeliveries(start, target)
                        .map { response -> helper.saveCompletedJobs(response.jobs) }
                        .flatMap { helper.getJobsForDate(targetDate) }
                        .subscribeOn(Schedulers.io())
                        .subscribe({ jobs ->
                            emitJobs(targetDate, emitter, jobs)
                            // Cache the success only if we are not reviewing a live day
                            if (start.before(yesterday)) {
                                // Successful requests add a new cached range
                                replaceCachedDate(start, target)
                            }
                        }, CachedJobsErrorHandler(emitter, targetDate))
            } else {
                // Cache-only path: no network, and failures go to JobsErrorHandler instead.
                helper.getJobsForDate(targetDate)
                        .subscribeOn(Schedulers.io())
                        .subscribe({ jobs -> emitJobs(targetDate, emitter, jobs) },
                                JobsErrorHandler(emitter, targetDate))
            }
        }
    }

    private fun emitJobs(targetDate: Date, emitter: ObservableEmitter<Pair<Date, Result<List<CompletedJob>>>>, jobs: List<CompletedJobEntity>) {
        emitter.onNext(Pair(targetDate, Result.FACTORY.success(buildCompletedJobs(jobs))))
    }

    /**
     * Both bounds are sent as ISO timestamps for the place id from preferences. A null from
     * formatting throws a NullPointerException here.
     */
    private fun requestDeliveries(date: Date, date1: Date): Observable<DeliveriesResponse> {
        Log.d(TAG, "Start fetching the completed jobs from the sever")
        val merchantId = merchantSharedPreferences.placeUuid
        return apiService.getCompletedJobs(merchantId, DateUtils2.formatIsoTimestamp(date)!!, DateUtils2.formatIsoTimestamp(date1)!!)
    }

    /**
     * Returns the first cached instant, in ascending order, that falls on the same calendar day.
     * Without one it returns midnight, which makes the caller request the whole day.
     */
    private fun findCachedDate(date: Date): Date {
        val start = DateTimeUtils.getStartOfDay(date)
        cachedDates?.let {
            it.forEach {
                if (DateTimeUtils.isSameInstant(start, DateTimeUtils.getStartOfDay(it))) {
                    return it
                }
            }
        }
        return start
    }

    /**
     * Decrypts with the key kept in preferences, and turns a null result into an empty string.
     */
    private fun decryptField(cipherText: String?): String = SecurityUtils.decryptWithKeyAlias(cipherText, merchantSharedPreferences.databaseEncryptionKey) ?: ""

    private fun buildCompletedJobs(entities: List<CompletedJobEntity>): List<CompletedJob> {
        val completedJobs = ArrayList<CompletedJob>()
        entities.forEach {
            val order = gson.fromJson<CompletedOrder>(decryptField(it.order), CompletedOrder::class.java)
            // Order and pricing JSON are parsed before the createdAt check, so parse failures
            // happen even for entities that are then skipped.
            val pricingLineItems = gson.fromJson<Any>(decryptField(it.pricingLineItems), pricingLineItemListType) as ArrayList<Job.PricingLineItem>

            if (it.createdAt == null)
                // Skips only this entity; entities without a creation time never appear in the
                // result.
                return@forEach

            val jobBuilder = CompletedJob.CompletedJobBuilder()
                    .uuid(it.uuid)
                    .createdDate(Date(it.createdAt!!))
                    .order(order)
                    .pricingLineItems(pricingLineItems)
                    .customerName(decryptField(it.customerName))
                    .cancelledBy(decryptField(it.cancelledBy))
                    .state(CompletedJob.State.valueOf(decryptField(it.state)))
                    .fulfillmentType(decryptField(it.fulfillmentType))
            completedJobs.add(jobBuilder.build())
        }
        return completedJobs
    }

    private fun readCachedDates() {
        cachedDates = merchantSharedPreferences.completedJobsCachedDates
    }

    /**
     * Swaps the range start for the new end, so a day resumed from 14:00 ends with a single
     * end-of-day marker. The set is trimmed before it is written back to preferences.
     */
    private fun replaceCachedDate(start: Date, end: Date) {
        val dateSet = cachedDates ?: TreeSet<Date>()
        dateSet.apply {
            remove(start)
            add(end)
        }
        trimCachedDates()
        merchantSharedPreferences.completedJobsCachedDates = dateSet
    }

    /**
     * Acts only above 40 entries. It walks from the oldest entry, drops those more than 40 whole
     * days old, and stops at the first newer one. Because the division truncates, an entry 40.9
     * days old counts as 40 and is kept.
     */
    private fun trimCachedDates() {
        cachedDates?.let {
            if (it.size > 40) {
                val iterator = it.iterator()
                val calendar = Calendar.getInstance()
                val today = calendar.time
                while (iterator.hasNext()) {
                    val prior = iterator.next()
                    val days = (today.time - prior.time) / ONE_DAY_MILLIS
                    if (days > 40) {
                        iterator.remove()
                    } else return
                }
            }
        }
    }

    companion object {
        private val TAG = CompletedJobCache::class.java.name ?: ""
        /**
         * 86,400,000 ms, used to turn an age into whole days.
         */
        private val ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1)
    }
}
