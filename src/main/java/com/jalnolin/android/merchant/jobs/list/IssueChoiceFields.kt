/*
 * Adds read-only aliases on IssueReport: price returns currencyPrice and secondaryUuid returns
 * resolution, each read again on every access.
 */
package com.jalnolin.android.merchant.jobs.list

import com.jalnolin.android.merchant.issues.IssueReport

/*
 * The job list's names for the fields of an issue choice (an IssueReport): its price, and the
 * secondary uuid (the option or modifier it concerns), which the report keeps as its resolution.
 */

internal val IssueReport.price
    get() = currencyPrice

internal val IssueReport.secondaryUuid
    get() = resolution
