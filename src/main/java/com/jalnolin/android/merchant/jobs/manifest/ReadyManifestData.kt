/*
 * Holds a JobManifest as a single value.
 */
package com.jalnolin.android.merchant.jobs.manifest

data class ReadyManifestData(
    val jobData: JobManifest
)
