/*
 * Each method sends one JobsApi request through Retrofit's Call.execute() and returns the Response
 * as it is, so callers read the status and body themselves. An IOException is rethrown wrapped,
 * and some methods log it first. getJobsForStore is the only deferred call: it returns an
 * Observable and reads the store from MerchantPreferences when subscribed. The class holds no
 * state beyond its two constructor dependencies.
 */
package com.jalnolin.android.merchant.network.api

import android.util.Log
import com.jalnolin.android.merchant.api.JobsApi
import com.jalnolin.android.merchant.service.model.BuyerPhoneMaskResponse
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.JobUpdateRequest
import com.jalnolin.android.merchant.service.model.JobsResponse
import com.jalnolin.android.merchant.service.model.jobs.Resolution
import com.jalnolin.android.merchant.service.util.MerchantPreferences
import io.reactivex.Observable
import io.reactivex.exceptions.Exceptions
import retrofit2.Response
import java.io.IOException
import java.util.concurrent.Callable

/**
 * Thin blocking wrappers over JobsApi: each request runs on the calling thread, with no
 * main-thread check as the other services have. HTTP error statuses come back as a Response; only
 * an IOException is turned into an exception.
 */
class JobService(private val jobApiService: JobsApi, private val sharedPreferences: MerchantPreferences) {

    /**
     * The min and max prep times are passed to the server as they are; no order or range check is
     * made here.
     */
    fun adjustPrepTime(jobUuid: String, prepTimeMin: Int, prepTimeMax: Int): Response<Job> {
        val jobsObservable: Response<Job>
        try {
            jobsObservable = jobApiService
                    .setPrepTime(jobUuid, prepTimeMin, prepTimeMax).execute()
        } catch (ioex: IOException) {
            Log.e(TAG, "Error Confirming Order")
            // Exceptions.propagate wraps the checked IOException in a RuntimeException, so these
            // methods need no throws clause.
            throw Exceptions.propagate(ioex)
        }

        return jobsObservable
    }

    /**
     * Sends the same three values as adjustPrepTime, but to the confirmOrder endpoint.
     */
    fun confirmOrder(jobUuid: String, prepTimeMin: Int, prepTimeMax: Int): Response<Job> {
        val jobsObservable: Response<Job>
        try {
            jobsObservable = jobApiService
                    .confirmOrder(jobUuid, prepTimeMin, prepTimeMax).execute()
        } catch (ioex: IOException) {
            Log.e(TAG, "Error Confirming Order")
            throw Exceptions.propagate(ioex)
        }

        return jobsObservable
    }

    /**
     * A failure here is rethrown without being logged.
     */
    fun getBuyerPhoneMask(jobUuid: String): Response<BuyerPhoneMaskResponse> {
        val jobsObservable: Response<BuyerPhoneMaskResponse>
        try {
            jobsObservable = jobApiService
                    .requestBuyerPhoneMask(jobUuid).execute()
        } catch (ioex: IOException) {
            throw Exceptions.propagate(ioex)
        }

        return jobsObservable
    }

    /**
     * The response carries no body, so only its status tells the outcome; the request sent is
     * prepareBuyerPhoneMask for the job.
     */
    fun getDidMerchantCallBuyer(jobUuid: String): Response<Void> {
        val voidObservable: Response<Void>
        try {
            voidObservable = jobApiService
                    .prepareBuyerPhoneMask(jobUuid).execute()
        } catch (ioex: IOException) {
            throw Exceptions.propagate(ioex)
        }

        return voidObservable
    }

    /**
     * forceRefresh and allowCache go to the endpoint unchanged; their effect is decided by the
     * server call.
     */
    fun getJob(placeUuid: String, jobId: String, forceRefresh: Boolean, allowCache: Boolean): Response<Job> {
        val jobsObservable: Response<Job>
        try {
            jobsObservable = jobApiService.getMerchantPlaceJob(placeUuid, jobId, forceRefresh, allowCache).execute()
        } catch (ioex: IOException) {
            throw Exceptions.propagate(ioex)
        }

        return jobsObservable
    }

    /**
     * Fetches the jobs of the store selected in the preferences.
     *
     * @return An observable emitting the response with the jobs.
     */
    fun getJobsForStore(): Observable<Response<JobsResponse>> {
        // fromCallable defers the work until subscription, so the selected store is read again on
        // every subscribe, and anything thrown reaches the subscriber as onError.
        return Observable.fromCallable(Callable<Response<JobsResponse>> {
            try {
                // The store uuid is read on every subscription, so a store change is seen by the
                // next subscribe.
                val storeUuid = sharedPreferences.getPlaceUuid()

                // An empty place uuid fails before any request is made; this IllegalStateException
                // is not caught below, so it is not logged.
                if (storeUuid.length <= 0) {
                    throw IllegalStateException("No store selected")
                }

                // execute() blocks the thread the subscription runs on, so callers choose the
                // thread with subscribeOn.
                jobApiService.getPlaceJobs(storeUuid).execute()
            } catch (ioex: IOException) {
                Log.e(TAG, "Error Requesting Jobs")
                // The subscriber receives the wrapped IOException through onError.
                throw Exceptions.propagate(ioex)
            }

        })
    }

    /**
     * Sends the resolution with the job id to the completePickup endpoint.
     */
    fun markOrderPickedUp(jobId: String, resolution: Resolution): Response<Job> {
        val jobsObservable: Response<Job>
        try {
            jobsObservable = jobApiService.completePickup(jobId, resolution).execute()
        } catch (ioex: IOException) {
            Log.e(TAG, "Error Marking Job Picked Up")
            throw Exceptions.propagate(ioex)
        }

        return jobsObservable
    }

    /**
     * Sends the resolution with the job id to the markOrderReady endpoint.
     */
    fun markOrderReady(jobId: String, resolution: Resolution): Response<Job> {
        val jobsObservable: Response<Job>
        try {
            jobsObservable = jobApiService.markOrderReady(jobId, resolution).execute()
        } catch (ioex: IOException) {
            Log.e(TAG, "Error Marking Order Ready")
            throw Exceptions.propagate(ioex)
        }

        return jobsObservable
    }


    fun requestJob(jobUuid: String): Response<Job> {
        val jobsObservable: Response<Job>
        try {
            // Only the job uuid varies; the other two arguments are the same on every call.
            jobsObservable = jobApiService.redispatchJob(jobUuid, "merchant.android", "{}").execute()
        } catch (ioex: IOException) {
            throw Exceptions.propagate(ioex)
        }

        return jobsObservable
    }

    /**
     * The update request body is sent as the caller built it.
     */
    fun updateOrder(jobUuid: String, jobUpdateRequest: JobUpdateRequest): Response<Job> {
        val jobsObservable: Response<Job>
        try {
            jobsObservable = jobApiService.updateOrder(jobUuid, jobUpdateRequest).execute()
        } catch (ioex: IOException) {
            throw Exceptions.propagate(ioex)
        }

        return jobsObservable
    }

    /**
     * Holds only the log tag used above.
     */
    companion object {

        /**
         * Resolves to "JobService", used as the log tag.
         */
        private val TAG = JobService::class.java!!.getSimpleName()
    }

}
