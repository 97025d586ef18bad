/*
 * Each helper forwards to exactly one existing call, sometimes under a different name, and keeps
 * no state of its own. The Single versions keep only the first emission through firstOrError and
 * let the source go after it. If the source completes without emitting, they fail with
 * NoSuchElementException. The Observable versions hand the source stream through unchanged, so
 * callers see every emission and the source's own completion.
 */
package com.jalnolin.android.merchant.jobs.list

import android.content.Context
import com.jalnolin.android.merchant.jobs.JobIssuesViewModel
import com.jalnolin.android.merchant.base.models.preptime.PrepTimeDetails
import com.jalnolin.android.merchant.jobs.JobRepository
import com.jalnolin.android.merchant.network2.PlaceAuth
import com.jalnolin.android.merchant.service.model.BuyerPhoneMaskResponse
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.storesettings.injection.PrepTimeRepository
import com.jalnolin.android.merchant.sync.PlaceRepository
import io.reactivex.Observable
import io.reactivex.Single

/*
 * The job list's names for the job requests of JobRepository, the issue flow of JobIssuesViewModel
 * and the session's place and prep time.
 */

/** The first job the place's request returns. */
internal fun JobRepository.fetchJob(jobUuid: String, includeSuggestions: Boolean, includeSubstitutions: Boolean): Single<Job> =
    fetchJobFromPlace(jobUuid, includeSuggestions, includeSubstitutions).map { job -> job!! }.firstOrError()

/**
 * Returns the repository's stream as it is, so every phone mask emission reaches the caller.
 */
internal fun JobRepository.getBuyerPhoneMask(jobUuid: String): Observable<BuyerPhoneMaskResponse> = fetchBuyerPhoneMask(jobUuid)

/**
 * The caller's name differs from the call behind it: the answer comes from isCallSuccessful for
 * the same job uuid.
 */
internal fun JobRepository.hasCalledBuyer(jobUuid: String): Observable<Boolean> = isCallSuccessful(jobUuid)

/**
 * Each of these has a custom getter, so every read calls the view model method again; nothing is
 * cached here.
 */
internal val JobIssuesViewModel.issueRaisedLiveData get() = getAddressedEvents()
internal val JobIssuesViewModel.issueTypesLiveData get() = getIssueTypes()
internal val JobIssuesViewModel.issuesLiveData get() = getRaisedIssues()
internal val JobIssuesViewModel.alertLiveData get() = getErrorEvents()

/**
 * Whether the issues count as an order change is decided by containsHaltingIssue; the list is
 * passed on untouched.
 */
internal fun JobIssuesViewModel.containsOrderChange(issues: List<Issue>) = containsHaltingIssue(issues)
internal fun JobIssuesViewModel.raiseIssues(job: Job, issues: List<Issue>) = reportIssues(job, issues)
/**
 * Returns whatever fetchIssueTypes returns for the job and context; the result is not reduced to a
 * yes or no here.
 */
internal fun JobIssuesViewModel.canRaiseIssue(job: Job, context: Context) = fetchIssueTypes(job, context)
internal fun JobIssuesViewModel.selectIssueType(jobUuid: String, issueType: String) = handleIssueType(jobUuid, issueType)
/**
 * Forwards to clearState, so what gets reset is decided there.
 */
internal fun JobIssuesViewModel.clear() = clearState()

/** The place of the signed-in session, with no auth header; the first one the repository has. */
internal fun PlaceAuth.Companion.forSession(placeManager: PlaceRepository): Single<PlaceAuth> =
    createWithoutHeader(placeManager).firstOrError()

/**
 * Every Result the repository emits is passed on, including failed ones.
 */
internal fun PlaceRepository.fetchCurrentPlace(): Observable<Result<Place>> = getPlace()

/**
 * Later prep time updates for the place are ignored; only the first emission becomes the Single's
 * value.
 */
internal fun PrepTimeRepository.getPrepTimeDetails(placeUuid: String): Single<PrepTimeDetails> = getPrepTime(placeUuid).firstOrError()
