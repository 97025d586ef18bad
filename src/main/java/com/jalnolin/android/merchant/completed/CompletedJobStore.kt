/*
 * Saves completed jobs to the local repository and reads them back by time range.
 * saveCompletedJobs turns each CompletedJob into a CompletedJobEntity. The order and pricing items
 * are serialized to JSON with Gson, and those and the other text fields are encrypted with a key
 * from AppPreferences. The uuid and the creation time stay plain. getJobsForDate queries from the
 * given date to that day's end. A single instance is shared through getOrCreate, and clearJobs
 * deletes everything on the IO scheduler.
 */
package com.jalnolin.android.merchant.completed

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.service.model.CompletedJob
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.jobs.FulfillmentType
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.SecurityUtils
import com.jalnolin.android.merchant.util.DateTimeUtils
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.Date

/**
 * {@link CompletedJobsRepository} consumer that allows us to store / retrieve completed jobs to local data source.
 */
class CompletedJobStore(
    private val completedJobDao: CompletedJobsRepository,
    private val sharedPreferences: AppPreferences
) {
    private fun encrypt(value: String?): String {
        // A null result from SecurityUtils becomes an empty string, so the encrypted entity fields
        // are never null.
        return SecurityUtils.encryptString(value, sharedPreferences.databaseEncryptionKey) ?: ""
    }

    companion object {
        private val TAG = CompletedJobStore::class.java.name
        private var instance: CompletedJobStore? = null

        @JvmStatic
        fun getOrCreate(
            completedJobDao: CompletedJobsRepository,
            sharedPreferences: AppPreferences
        ): CompletedJobStore = instance ?: synchronized(this) {
            // Nullness is checked again inside the lock, so two racing callers create only one
            // store. Later calls return the first instance and ignore their arguments.
            instance ?: CompletedJobStore(completedJobDao, sharedPreferences).also { instance = it }
        }
    }

    private fun queryBetween(startDate: Date, endDate: Date): Observable<List<CompletedJobEntity>> {
        // Query from the earlier date to the later one, whatever order they were passed in
        val startEpoch = startDate.time
        val endEpoch = endDate.time
        // The bounds are swapped when they are reversed. For example, start 2000 and end 1000
        // query from 1000 to 2000. Both are epoch milliseconds, passed as strings.
        val fromDate = if (startEpoch > endEpoch) endDate else startDate
        val toDate = if (startEpoch > endEpoch) startDate else endDate
        return completedJobDao.fetchCompletedJobs(fromDate.time.toString(), toDate.time.toString())
    }

    fun getJobsForDate(date: Date): Observable<List<CompletedJobEntity>> {
        // The given date is used unchanged as the lower bound, so results start at that exact
        // moment, not necessarily at midnight.
        val startOfCurrentDayEpoch = date
        val endOfCurrentDayEpoch = DateTimeUtils.getEndOfDay(date)
        return queryBetween(startOfCurrentDayEpoch, endOfCurrentDayEpoch)
    }

    fun saveCompletedJobs(completedJobs: List<CompletedJob>) {
        val gson: Gson = shared.common.android.util.gson.GsonFactory.create()
        // The TypeToken keeps the element type, so Gson serializes the list as
        // List<Job.PricingLineItem>.
        val pricingLineItemType = object : TypeToken<List<Job.PricingLineItem>>() {}.type

        val completedJobEntities = mutableListOf<CompletedJobEntity>()
        try {
            for (completedJob in completedJobs) {
                val completedJobEntity = CompletedJobEntity(
                    null,
                    completedJob.uuid,
                    completedJob.createdDate.time,
                    encrypt(gson.toJson(completedJob.order)),
                    encrypt(gson.toJson(completedJob.pricingLineItems, pricingLineItemType)),
                    encrypt(completedJob.customerName),
                    encrypt(completedJob.cancelledBy),
                    encrypt(completedJob.state.name),
                    encrypt(completedJob.fulfillmentTypeString ?: FulfillmentType.DELIVERY.serverKey)
                )
                completedJobEntities.add(completedJobEntity)
            }
            // setJobs is called once, with all entities. Any exception during conversion skips the
            // write entirely, and all exceptions are logged and reported, not rethrown.
            completedJobDao.setJobs(completedJobEntities)
        } catch (ex: Exception) {
            Log.e(TAG, "Error inserting completed job ${ex.message}")
            CrashReporter.recordException(ex)
        }
    }

    fun clearJobs() {
        // Returns at once. The delete runs on the IO scheduler, and the constant 0 is only the
        // item the callable has to emit.
        Flowable.fromCallable<Int> {
            completedJobDao.clearJobs()
            return@fromCallable 0
        }.subscribeOn(Schedulers.io()).subscribe()
    }
}
