/*
 * Supplies the issue types for a job and posts the issues raised on it, both as RxJava
 * Observables. getIssueTypes picks one of three sources. Test jobs get a bundled mock JSON
 * resource. Other jobs get the in-memory cache entry while ExpiringCache reports it valid, or else
 * a network fetch zipped with a bundled merchant/buyer JSON resource. The combined
 * IssueTypesWrapper is cached only when every regular category is non-empty, and clearCache drops
 * it. postJobIssues skips the service for test jobs and otherwise turns a failed HTTP response
 * into a MerchantApiException.
 */
package com.jalnolin.android.merchant.issues

import android.content.Context
import android.util.Log
import android.util.Pair
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.network.api.IssuesRepository
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.model.issue.CreateIssueResponse
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.service.model.issue.IssueTypesResponseWrapper
import com.jalnolin.android.merchant.service.model.issue.IssuesRequest
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.AppUtils
import com.jalnolin.android.merchant.util.ExpiringCache
import shared.common.android.core.resources.RawResourceReader
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import retrofit2.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

class IssueRepository(private val issuesService: IssuesRepository,
                      private val sharedPreferences: AppPreferences) {


    /**
     * Built by ExpiringCache.withExpiry and checked with ExpiringCache.isValidAt, so the Long is
     * whatever ExpiringCache stores there. Null means nothing is cached.
     */
    private var cachedIssueTypes: Pair<Long, IssueTypesWrapper>? = null

    /**
     * Forces the next non-test getIssueTypes call back to the network.
     */
    fun clearCache() {
        cachedIssueTypes = null
    }

    /**
     * Fetches the issue types for the provided job from mock data, an in-memory cache or the network.
     *
     * Returns an [Observable] emitting the result or an error.
     */
    fun getIssueTypes(job: Job, context: Context): Observable<IssueTypesWrapper> {

        // Test jobs neither read nor write the cache, because loadMockIssueTypes never calls
        // updateCache.
        if (job.isTestJob) {
            return loadMockIssueTypes(context)
        }

        // The null check on second covers a valid entry whose wrapper is missing, so
        // Observable.just never receives null.
        if (ExpiringCache.isValidAt(cachedIssueTypes) && cachedIssueTypes?.second != null) {
            Log.d(TAG, "Return IssueTypes from Cache")
            return Observable.just<IssueTypesWrapper>(cachedIssueTypes?.second)
        }

        Log.d(TAG, "Return IssueTypes from Network")
        val jobUuid = job.uuid

        // zip emits only after both sources emit. If either errors, the whole Observable errors
        // and updateCache never runs. The merchant/buyer JSON is read right here at call time,
        // while the network call waits for subscription.
        return Observable.zip(fetchJobIssueTypes(jobUuid), loadMerchantBuyerIssues(context), BiFunction { issueTypeResponseWrapper, merchantBuyerAtFaultResponseWrapper ->
            val wrapper = IssueTypesWrapper(issueTypeResponseWrapper, merchantBuyerAtFaultResponseWrapper)
            updateCache(wrapper)
            wrapper
        })
    }

    private fun loadMockIssueTypes(context: Context): Observable<IssueTypesWrapper> {
        // Starting from just(context).flatMap defers the mock resource read until subscription. An
        // IOException is caught and emitted as an error instead of being thrown to the caller.
        return Observable.just(context).flatMap {
            try {
                val issueTypesWrapper: IssueTypesResponseWrapper? = AppUtils.fromJson(RawResourceReader.readRawText(it, R.raw.mock_issue_types_response), IssueTypesResponseWrapper::class.java)
                if (issueTypesWrapper != null) {
                    Observable.just(issueTypesWrapper)
                } else {
                    // A null parse result becomes an IOException, so both failure kinds go through
                    // toErrorObservable.
                    IOException("Could not convert mock issue types json to object").toErrorObservable()
                }
            } catch (e: IOException) {
                e.toErrorObservable()
            }
        }.flatMap { regularIssueTypes ->
            loadMerchantBuyerIssues(context).map { merchantBuyerIssueTypes ->
                val wrapper = IssueTypesWrapper(regularIssueTypes, merchantBuyerIssueTypes)
                wrapper
            }
        }

    }

    /**
     * Performs the network call to fetch the [IssueTypesResponseWrapper] for the provided job identifier.
     */
    private fun fetchJobIssueTypes(jobUuid: String): Observable<IssueTypesResponseWrapper> {
        // The service call sits inside map, so it runs on the subscribing thread each time this is
        // subscribed. IssueTypesMapper then converts a non-successful response or an empty body
        // into an error.
        return Observable.just(jobUuid)
                .map { issuesService.getIssueTypes(sharedPreferences.placeUuid, it, "2.2") }
                .flatMap(IssueTypesMapper)
    }

    /**
     * Loads the static merchant at fault/buyer responsible issues from a local json resource.
     */
    private fun loadMerchantBuyerIssues(context: Context): Observable<IssueTypesResponseWrapper> {
        // The read is synchronous and happens whenever this method is called, not on subscription.
        try {
            val issueTypesWrapper: IssueTypesResponseWrapper? = AppUtils.fromJson(RawResourceReader.readRawText(context, R.raw.merchant_buyer_issues), IssueTypesResponseWrapper::class.java)
            return if (issueTypesWrapper != null) {
                Observable.just(issueTypesWrapper)
            } else {
                IOException("Could not convert merchant buyer issue types json to object").toErrorObservable()
            }
        } catch (e: IOException) {
            return e.toErrorObservable()
        }
    }


    private fun IOException.toErrorObservable(): Observable<IssueTypesResponseWrapper> {
        // Every IOException that reaches here is reported to CrashReporter before it is emitted as
        // an error.
        CrashReporter.recordException(this)
        return Observable.error<IssueTypesResponseWrapper>(this)
    }

    /**
     * Tests that the wrapper of responses is valid. If a single subset is invalid, the entire response is invalid.
     */
    private fun isValidIssueTypes(response: IssueTypesResponseWrapper): Boolean {
        // Only the four regular categories are checked; the merchant/buyer set is ignored. For
        // example, if roverIssues is empty, the result is false, nothing is cached, and the next
        // call hits the network again.
        return hasProductIssues(response) && hasSpecialInstructionIssues(response) && hasModifierGroupIssues(response)
            && hasRoverIssues(response)
    }

    private fun hasModifierGroupIssues(response: IssueTypesResponseWrapper): Boolean {
        return response.modifierGroupIssues != null && !response.modifierGroupIssues.isEmpty()
    }

    private fun hasProductIssues(response: IssueTypesResponseWrapper): Boolean {
        return response.productIssues != null && !response.productIssues.isEmpty()
    }

    private fun hasRoverIssues(response: IssueTypesResponseWrapper): Boolean {
        return response.roverIssues != null && !response.roverIssues.isEmpty()
    }

    private fun hasSpecialInstructionIssues(response: IssueTypesResponseWrapper): Boolean {
        return response.specialInstructionIssues != null && !response.specialInstructionIssues.isEmpty()
    }

    private fun updateCache(issueTypesWrapper: IssueTypesWrapper) {
        if (isValidIssueTypes(issueTypesWrapper.regularIssueTypes)) {
            // Replaces any earlier entry, keeping it for CACHE_DURATION_MS, which is 8 h ×
            // 3,600,000 = 28,800,000 ms.
            cachedIssueTypes = ExpiringCache.withExpiry(CACHE_DURATION_MS, issueTypesWrapper)
        }
    }

    /**
     *  Posts a job's issues to the REST endpoint
     */
    fun postJobIssues(job: Job, issuesToRaiseList: List<Issue>): Observable<CreateIssueResponse> {
        // The place UUID and email are read from AppPreferences each time this method is called.
        val issueRequest = IssuesRequest(job.uuid, sharedPreferences.placeUuid,
            sharedPreferences.email, issuesToRaiseList)

        if (job.isTestJob) {
            return Observable.just(CreateIssueResponse())
        }

        // createIssue runs at subscription. A non-successful code or a null body throws
        // MerchantApiException inside map, and RxJava delivers that as onError.
        return Observable.just(issueRequest).map { request: IssuesRequest ->
            val response: Response<CreateIssueResponse> = issuesService.createIssue(sharedPreferences.placeUuid, job.uuid, request)
            if (response.isSuccessful && null != response.body()) {
                response.body()
            } else {
                val error = "Invalid HTTP response for postJobIssues" + response.code()
                Log.e(TAG, error)
                throw MerchantApiException(error)
            }
        }
    }

    companion object {
        /**
         * Internal so that IssueTypesMapper logs under this same tag.
         */
        internal val TAG: String = IssueRepository::class.java.name
        private val CACHE_DURATION_MS = TimeUnit.HOURS.toMillis(8)
    }
}
