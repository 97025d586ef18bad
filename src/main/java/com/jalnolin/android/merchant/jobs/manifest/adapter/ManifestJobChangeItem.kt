/*
 * Carries the string resource id that a job-change banner shows.
 */
package com.jalnolin.android.merchant.jobs.manifest.adapter

data class ManifestJobChangeItem(val labelResId: Int)
