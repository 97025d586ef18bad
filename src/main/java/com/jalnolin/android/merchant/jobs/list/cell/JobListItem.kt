/*
 * One list row. Headers use isHeader, jobCategoryCount and jobCategory, while job rows use
 * jobItem. jobCategory has no default, so every caller must pass it, even as null.
 */
package com.jalnolin.android.merchant.jobs.list.cell

import com.jalnolin.android.merchant.jobs.JobStore

data class JobListItem(
        val jobItem: JobItem? = null,
        val isHeader: Boolean? = false,
        val jobCategoryCount: Int? = 0,
        val jobCategory: JobStore.JobCategory?,
        val courierUuid: String? = null,
        val roverArrived: Boolean = false,
        val courierArrivingNow: Boolean = false,
        val shouldShowCurbsideHandoff: Boolean = false,
        val readyJobItems: List<JobItem>? = null
)
