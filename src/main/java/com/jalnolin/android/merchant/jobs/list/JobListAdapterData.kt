/*
 * Carries the new, confirmed and courier-grouped ready job sections that the job list shows.
 */
package com.jalnolin.android.merchant.jobs.list

import com.jalnolin.android.merchant.jobs.list.cell.JobListItem

data class JobListAdapterData(
    val newJobs: List<JobListItem>,
    val confirmedJobs: List<JobListItem>,
    val readyJobs: List<JobListItem>?
)
