package com.jalnolin.android.merchant.issues

import com.jalnolin.android.merchant.service.model.issue.IssueTypesResponseWrapper

/**
 * A [Pair]-like data object that wraps the separately loaded values
 * for the two distinct set of issue types which are loaded independently.
 */
data class IssueTypesWrapper(val regularIssueTypes: IssueTypesResponseWrapper,
                             val merchantBuyerIssueTypes: IssueTypesResponseWrapper)
