/*
 * Pairs a job with its job state; equality and copies cover both fields.
 */
package com.jalnolin.android.merchant.jobs.manifest

import com.jalnolin.android.merchant.jobs.JobState
import com.jalnolin.android.merchant.service.model.Job

data class JobManifest(
    val job: Job,
    val jobState: JobState
)
