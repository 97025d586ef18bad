package com.jalnolin.android.merchant.completed

import g.a.j_2

interface CompletedJobsRepository {

  /**
   * startLocalDate and endLocalDate are local-date strings that bound the range of jobs fetched.
   */
  fun fetchCompletedJobs(
      startLocalDate: String,
      endLocalDate: String
  ): j_2<List<CompletedJobEntity>>

  fun setJobs(jobs: List<CompletedJobEntity>)

  fun clearJobs()
}
