/*
 * No-argument callback that opens issue mode in the view model with the job uuid, issue mode type
 * and customer-call-flow value captured at construction.
 */
package com.jalnolin.android.merchant.jobs.manifest

internal class JobListRefreshAction(
    private val jobUuid: String,
    private val fragment: JobManifestFragment,
    private val issueModeType: IssueModeType,
    private val reportIssueFromCustomerCallFlow: Boolean
) : (() -> Unit) {
    override fun invoke() {
        fragment.viewModel.openIssueMode(jobUuid, issueModeType, reportIssueFromCustomerCallFlow = reportIssueFromCustomerCallFlow)
    }
}
