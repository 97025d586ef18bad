/*
 * Classifies manifest error types; ErrorHeaderViewHolder uses it to choose subtitle formatting and
 * tap handling.
 */
package com.jalnolin.android.merchant.jobs.manifest.adapter

import com.jalnolin.android.merchant.jobs.manifest.adapter.ManifestErrorType.ERROR_MISSING_ITEM
import com.jalnolin.android.merchant.jobs.manifest.adapter.ManifestErrorType.ERROR_MISSING_ITEM_AND_MODIFIER
import com.jalnolin.android.merchant.jobs.manifest.adapter.ManifestErrorType.ERROR_MISSING_MODIFIER

/**
 * Only the three missing-item or missing-modifier types return true; every other type, UNSUPPORTED
 * included, returns false.
 */
fun ManifestErrorType.isBuyerIssueError() = when (this) {
    // Buyer issues are these
    ERROR_MISSING_ITEM,
    ERROR_MISSING_MODIFIER,
    ERROR_MISSING_ITEM_AND_MODIFIER
    -> true

    else
    -> false
}
