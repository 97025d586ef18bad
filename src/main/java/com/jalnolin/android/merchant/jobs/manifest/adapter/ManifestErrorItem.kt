/*
 * Holds the error type, title and subtitle string resources, and optional subtitle format text.
 */
package com.jalnolin.android.merchant.jobs.manifest.adapter

data class ManifestErrorItem(val errorType: ManifestErrorType,
                             val titleResId: Int,
                             val subtitleResId: Int,
                             val subtitleFormatArgs: String? = null)
