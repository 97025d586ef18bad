/*
 * Action choices for an issue, with NONE as an explicit no-action value.
 */
package com.jalnolin.android.merchant.jobs.manifest

enum class IssueActionType {
    CALL_CUSTOMER,
    UPDATE_NEW_ORDER_CONFIRM,
    NONE
}
