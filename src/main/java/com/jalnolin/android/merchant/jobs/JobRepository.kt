/*
 * Wraps blocking JobService calls in RxJava Observables, so each request runs only when something
 * subscribes. Most methods start from Observable.just and make the call inside map. A missing
 * response body becomes a MerchantApiException, which ends the stream with an error.
 * fetchJobFromPlace first resolves the current place through PlaceRepository and then fetches the
 * job under that place. It is the only method that picks Schedulers.io(), so the others run on
 * whatever scheduler the subscriber supplies.
 */
package com.jalnolin.android.merchant.jobs

import com.jalnolin.android.merchant.network.api.JobService
import com.jalnolin.android.merchant.service.model.BuyerPhoneMaskResponse
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.JobUpdateRequest
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.model.jobs.Resolution
import com.jalnolin.android.merchant.service.model.jobs.ResolutionType
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.sync.PlaceRepository
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class JobRepository(private val mJobService: JobService,
    private val mPlaceManager: PlaceRepository) {

    fun confirmOrder(currentJob: Job, prepTime: Int, pickupWindow: Int): Observable<Job> {
        // The request is sent inside map, so nothing goes out until subscription, and each new
        // subscription sends it again.
        return Observable.just(currentJob).map(Function<Job, Job> { job ->
            val jobResponse = if (currentJob.needsSubstitutionReconfirm) {
                mJobService.adjustPrepTime(job.uuid, prepTime, pickupWindow)
            } else {
                mJobService.confirmOrder(job.uuid, prepTime, pickupWindow)
            }
            jobResponse.body() ?: throw MerchantApiException("Invalid Response for confirmOrder()")
        })
    }

    fun fetchJobFromPlace(jobUuid: String,
        includeSuggestions: Boolean,
        includeSubstitutions: Boolean): Observable<Job?> {
        return mPlaceManager.getPlace(true)
            .map(Function { placeResource ->
                when (placeResource.status) {
                    Result.Status.SUCCESS -> {
                        // Only a SUCCESS resource carries the place whose uuid scopes the job
                        // lookup; a SUCCESS with no data is still treated as an error.
                        val place = placeResource.data as Place? ?: throw MerchantApiException("No job data found")
                        mJobService.getJob(place.uuid, jobUuid, includeSuggestions, includeSubstitutions).body()
                    }
                    else -> {
                        // Any other status becomes an error, using the resource's own error when
                        // it has one and a generic message otherwise.
                        val error = placeResource.error
                        if (error != null) {
                            throw MerchantApiException(error)
                        } else {
                            throw MerchantApiException("Could not locate place")
                        }
                    }
                }
            })
            .subscribeOn(Schedulers.io())
    }

    fun fetchBuyerPhoneMask(jobUuid: String): Observable<BuyerPhoneMaskResponse> {
        return Observable.just(jobUuid).map(Function { jobId ->
                val phoneResponse = mJobService.getBuyerPhoneMask(jobId)
                phoneResponse.body()
                ?: throw MerchantApiException("${phoneResponse.code()}Invalid Response for getBuyerPhoneMasking()")
            })
    }

    fun isCallSuccessful(jobUuid: String): Observable<Boolean> {
        return Observable.just(jobUuid).map(Function { jobId ->
                val response = mJobService.getDidMerchantCallBuyer(jobId)
                // A non-successful HTTP status emits false rather than an error; only an exception
                // thrown by the call itself fails the stream.
                response.isSuccessful
            })
    }

    fun markOrderPickedUp(currentJob: Job, resolutionType: ResolutionType): Observable<Job> =
            Observable.just(currentJob).map(Function<Job, Job> { freshJobData ->
                val response = mJobService.markOrderPickedUp(freshJobData.uuid, Resolution.createFromType(resolutionType))
                response.body() ?: throw MerchantApiException("Invalid Response for manualMarkOrderPickedUp()")
            })

    fun markOrderReady(currentJob: Job, resolutionType: ResolutionType): Observable<Job> {
        return Observable.just(currentJob).map(Function<Job, Job> { freshJobData ->
                mJobService.markOrderReady(freshJobData.uuid, Resolution.createFromType(resolutionType))
                        .body()
                ?: throw MerchantApiException("Invalid Response for markOrderReady()")
            })
    }

    fun rejectRover(jobUuid: String): Observable<Job> {
        return Observable.just(jobUuid).map(Function<String, Job> {
                mJobService.requestJob(jobUuid)
                        .body()
                ?: throw MerchantApiException("Invalid Response for rejectRover()")
            })
    }

    fun updateJob(jobUuid: String, jobUpdateRequest: JobUpdateRequest): Observable<Job> {
        return Observable.just(jobUuid).map(Function<String, Job> {
                // When no body comes back, the error message starts with the HTTP status code and
                // names the job uuid.
                val response = mJobService.updateOrder(it, jobUpdateRequest)
                response.body()
                        ?: throw MerchantApiException("${response.code()} Could not update order: $jobUuid")
            })
    }
}
