/*
 * Holds, for each order-manifest dialog, the string resources and button styles a dialog is built
 * from. Only message and negativeButtonText may be null. An entry that leaves out the negative
 * text gets null there, and its negative style is still PRIMARY_LIGHT.
 */
package com.jalnolin.android.merchant.util

import androidx.annotation.StringRes
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.view.ButtonStyle

/**
 * The order-manifest dialogs: title, optional message, positive button and optional negative
 * button with their styles.
 */
enum class AlertDialogUseCase(
    @StringRes val title: Int,
    @StringRes val message: Int?,
    @StringRes val positiveButtonText: Int,
    val positiveButtonStyle: ButtonStyle,
    @StringRes val negativeButtonText: Int? = null,
    val negativeButtonStyle: ButtonStyle = ButtonStyle.PRIMARY_LIGHT
) {
    /**
     * BUYER_CALL_UNAVAILABLE, BUYER_CALL_UPDATE_ORDER_ERROR and CALL_BUYER_ERROR each have only a
     * green OK button, since their negative text is null.
     */
    BUYER_CALL_UNAVAILABLE(R.string.use_case_buyer_call_unavailable_title, R.string.use_case_buyer_call_unavailable_msg,
            R.string.literal_ok, ButtonStyle.PRIMARY_GREEN),
    BUYER_CALL_UPDATE_ORDER_ERROR(R.string.use_case_buyer_call_update_error_title, R.string.use_case_buyer_call_update_error_msg,
            R.string.literal_ok, ButtonStyle.PRIMARY_GREEN),
    CALL_BUYER_ERROR(R.string.use_case_call_buyer_error_title, R.string.use_case_call_buyer_error_msg,
            R.string.literal_ok, ButtonStyle.PRIMARY_GREEN),
    /**
     * The only entry with a red positive button, for cancelling the order. Going back is the
     * negative choice and keeps the default light style.
     */
    CONFIRM_REMOVE_ALL_ORDER_ITEMS(R.string.use_case_remove_all_items_title, R.string.use_case_remove_all_items_msg,
            R.string.use_case_cancel_order, ButtonStyle.PRIMARY_RED, R.string.literal_go_back),
    /**
     * The only entry with a null message. Both buttons are actions, calling the customer or
     * notifying them.
     */
    REPORT_ISSUE_OPTION(R.string.use_case_report_issue_title, null,
            R.string.use_case_report_issue_call_customer, ButtonStyle.PRIMARY_GREEN, R.string.use_case_report_issue_notify_customer),
    UPDATE_ITEM_AVAILABILITY(R.string.use_case_item_availability_title, R.string.use_case_item_availability_msg,
            R.string.use_case_item_availability_update_menu, ButtonStyle.PRIMARY_GREEN, R.string.use_case_item_availability_not_now),
    UPDATE_ORDER_CONFIRM_BUYER_CALL(R.string.use_case_confirm_buyer_call_title, R.string.use_case_confirm_buyer_call_msg,
            R.string.use_case_confirm_buyer_call_yes, ButtonStyle.PRIMARY_GREEN, R.string.use_case_confirm_buyer_call_no)
}
