/*
 * Gives the job list's flows their own names for analytics calls. Each log function forwards to
 * one AnalyticsTracker method, passing its event unchanged and returning that method's result.
 * Each builder function forwards to one IssueManifestBuilder setter. Events are filled in through
 * the builder functions and then handed to a log function. The tracker method a function forwards
 * to, not the function's own name, decides which event gets recorded, so check the right-hand side
 * before reusing a name.
 */
package com.jalnolin.android.merchant.jobs.list

import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.jobs.manifest.IssueManifest

/*
 * The job list's names for the analytics events of the order, issue and buyer-call flows, and for
 * the event fields it sets, mapped onto the tracker's events and the builder's setters.
 */

internal fun AnalyticsTracker.logBuyerCallEnded(event: IssueManifest) = trackCustomerCallStartDialogDismissed(event)
internal fun AnalyticsTracker.logBuyerCallFlowExited(event: IssueManifest) = trackCustomerCallExited(event)
internal fun AnalyticsTracker.logBuyerCallIssueChoiceSelected(event: IssueManifest) = trackCustomerCallOrderUpdateTypeSelected(event)
internal fun AnalyticsTracker.logBuyerCallIssueChoiceUnselected(event: IssueManifest) = trackCustomerCallOrderUpdateTypeRemoved(event)
internal fun AnalyticsTracker.logBuyerCallIssueGroupSelected(event: IssueManifest) = trackCustomerCallChoicesPopupViewed(event)
internal fun AnalyticsTracker.logBuyerCallIssueTypeSelected(event: IssueManifest) = trackIssueModeIssueTypeSelected(event)
/**
 * Starting a buyer call is recorded as the start dialog being viewed, and ending one
 * (logBuyerCallEnded) as that dialog being dismissed.
 */
internal fun AnalyticsTracker.logBuyerCallStarted(event: IssueManifest) = trackCustomerCallStartDialogViewed(event)
internal fun AnalyticsTracker.logBuyerCallStatusFetchFailed(event: IssueManifest) = trackCustomerCallFetchDidMerchantCallBuyerFailure(event)
internal fun AnalyticsTracker.logBuyerCallStatusFetched(event: IssueManifest) = trackCustomerCallFetchDidMerchantCallBuyerSuccess(event)
internal fun AnalyticsTracker.logBuyerPhoneMaskFetchFailed(event: IssueManifest) = trackCustomerCallFetchPhoneMaskFailure(event)
internal fun AnalyticsTracker.logBuyerPhoneMaskFetched(event: IssueManifest) = trackCustomerCallFetchPhoneMaskSuccess(event)
/**
 * Tapping call buyer is recorded as entering the customer call flow.
 */
internal fun AnalyticsTracker.logCallBuyerTapped(event: IssueManifest) = trackCustomerCallEntered(event)
internal fun AnalyticsTracker.logConfirmChangesShown(event: IssueManifest) = trackCustomerCallCancelOrderConfirmDialogViewed(event)
internal fun AnalyticsTracker.logConfirmChangesAction(event: IssueManifest) = trackCustomerCallConfirmCancelOrderDialogViewed(event)
internal fun AnalyticsTracker.logConfirmChangesDismissed(event: IssueManifest) = trackCustomerCallOrderChangeOptionDialogDismissed(event)
/**
 * Takes no event, unlike most functions here, because the tracker method it calls needs none.
 */
internal fun AnalyticsTracker.logDndAccessGranted() = trackEnabledDndAccessPermission()
/**
 * A flow start is recorded as a screen view whose name is flowName.
 */
internal fun AnalyticsTracker.logFlowStarted(flowName: String) = trackScreen(flowName)
internal fun AnalyticsTracker.logIssueAction(event: IssueManifest) = trackCustomerCallOrderChangeOptionDialogDismissed(event)
internal fun AnalyticsTracker.logIssueActionPromptShown(event: IssueManifest) = trackCustomerCallOrderChangeOptionDialogViewed(event)
internal fun AnalyticsTracker.logIssueChoiceSelected(event: IssueManifest) = trackIssueModeIssueTypeSelected(event)
internal fun AnalyticsTracker.logIssueChoiceUnselected(event: IssueManifest) = trackIssueModeIssueTypeRemoved(event)
internal fun AnalyticsTracker.logIssueGroupSelected(event: IssueManifest) = trackIssueModePopupViewed(event)
/**
 * Entering and exiting issue mode are forwarded to tracker methods of the same names, with the
 * event unchanged.
 */
internal fun AnalyticsTracker.logIssueModeEntered(event: IssueManifest) = trackIssueModeEntered(event)
internal fun AnalyticsTracker.logIssueModeExited(event: IssueManifest) = trackIssueModeExited(event)
internal fun AnalyticsTracker.logIssueTypeSelected(event: IssueManifest) = trackIssueModeIssueTypeSelected(event)
internal fun AnalyticsTracker.logItemRemoved(event: IssueManifest) = trackCustomerCallModifierRequiredDialogViewed(event)
/**
 * Dismissing a job and creating a test order are recorded with the training order events.
 */
internal fun AnalyticsTracker.logJobDismissed() = trackTrainingOrderDismissed()
internal fun AnalyticsTracker.logJobSelectionAction(event: IssueManifest) = trackCustomerCallUpdateItemAvailabilityDialogDismissed(event)
internal fun AnalyticsTracker.logJobSelectionShown(event: IssueManifest) = trackCustomerCallUpdateItemAvailabilityDialogViewed(event)
/**
 * Whether an order update succeeds or fails is recorded with the customer call update order
 * events.
 */
internal fun AnalyticsTracker.logOrderUpdated(event: IssueManifest) = trackCustomerCallUpdateOrderSuccess(event)
internal fun AnalyticsTracker.logRaiseIssueFailed(event: IssueManifest) = trackCustomerCallUpdateOrderFailure(event)
internal fun AnalyticsTracker.logTestOrderCreated() = trackTrainingOrderInitiated()

/**
 * The reason may be null and is passed through as it is.
 */
internal fun IssueManifest.IssueManifestBuilder.setRaiseIssueFailureEventData(reason: String?) = setFailureReason(reason)
/**
 * Sets the issue type and its price in one call. Either may be null.
 */
internal fun IssueManifest.IssueManifestBuilder.setIssueChoiceData(type: String?, price: CurrencyPrice?) = setIssueWithCurrency(type, price)
internal fun IssueManifest.IssueManifestBuilder.setEnterModeEventData(source: String) = setEnterSource(source)
internal fun IssueManifest.IssueManifestBuilder.setExitModeEventData(source: String?) = setExitSource(source)
internal fun IssueManifest.IssueManifestBuilder.setNumberOrderItems(count: Int) = setOrderItemsUpdated(count)
/**
 * The group name and its count are set together through a single setter.
 */
internal fun IssueManifest.IssueManifestBuilder.setIssueGroupData(group: String, count: Int) = setIssuesGroup(group, count)
