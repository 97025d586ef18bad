/*
 * Carries a job manifest, a printer-present flag and prep-time details together as one value.
 */
package com.jalnolin.android.merchant.jobs.manifest

import com.jalnolin.android.merchant.base.models.preptime.PrepTimeDetails

data class ConfirmManifestData(
    val jobData: JobManifest,
    val hasPrinter: Boolean,
    val prepTimeDetails: PrepTimeDetails
)
