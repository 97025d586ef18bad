/*
 * Declares completed job access: fetching jobs for a local date range as an Observable, replacing
 * the jobs, and clearing them.
 */
package com.jalnolin.android.merchant.completed

import io.reactivex.Observable

interface CompletedJobsRepository {

  fun fetchCompletedJobs(
      startLocalDate: String,
      endLocalDate: String
  ): Observable<List<CompletedJobEntity>>

  fun setJobs(jobs: List<CompletedJobEntity>)

  fun clearJobs()
}
