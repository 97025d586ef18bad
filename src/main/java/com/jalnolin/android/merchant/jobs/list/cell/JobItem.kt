/*
 * Pairs a Job with display flags. The confirmed row turns the warning and instructions flags into
 * tags.
 */
package com.jalnolin.android.merchant.jobs.list.cell

import com.jalnolin.android.merchant.service.model.Job

data class JobItem(
        val job: Job,
        val hasItemWarning: Boolean = false,
        val hasInstructions: Boolean = false,
        val showApiTag: Boolean = false
)
