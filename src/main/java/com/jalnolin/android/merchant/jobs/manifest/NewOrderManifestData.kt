/*
 * Pairs a job manifest with its prep-time details as one value.
 */
package com.jalnolin.android.merchant.jobs.manifest

import com.jalnolin.android.merchant.base.models.preptime.PrepTimeDetails

data class NewOrderManifestData(
    val jobData: JobManifest,
    val prepTimeDetails: PrepTimeDetails
)
