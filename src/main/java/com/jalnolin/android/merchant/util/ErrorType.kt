/*
 * Lists the alerts the app raises, each holding string resources for the message, title and button
 * labels, the button styles and an optional colour resource for the title. Only message is
 * required, and every other property defaults to null. A constant with a single button therefore
 * carries null negative text and style. StoreSettingsActivity passes a constant to
 * AlertDialogFragment.Builder and uses its name as the fragment tag, so renaming a constant
 * changes that tag.
 */
package com.jalnolin.android.merchant.util

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.view.ButtonStyle

/**
 * The alert dialogs the app shows: message, optional title and buttons with their styles, and an
 * optional title colour.
 */
enum class ErrorType(
    @StringRes val message: Int,
    @StringRes val title: Int? = null,
    @StringRes val positiveButtonText: Int? = null,
    val positiveButtonStyle: ButtonStyle? = null,
    @StringRes val negativeButtonText: Int? = null,
    val negativeButtonStyle: ButtonStyle? = null,
    @ColorRes val titleTextColor: Int? = null
) {
    /**
     * Single OK button, with no negative text or style.
     */
    GENERIC_NETWORK_ERROR(R.string.error_generic_network_msg, R.string.error_generic_network_title,
            R.string.literal_ok, ButtonStyle.PRIMARY_GREEN),
    /**
     * Try again is positive and cancel is negative. The PROMO_*_ERROR entries reuse this title and
     * this button layout.
     */
    GENERIC_ERROR_RETRY(R.string.error_generic_retry_msg, R.string.error_generic_retry_title,
            R.string.literal_try_again, ButtonStyle.PRIMARY_GREEN, R.string.literal_cancel, ButtonStyle.PRIMARY_LIGHT),
    /**
     * Here try again is the negative button, unlike in GENERIC_ERROR_RETRY, and the positive
     * button opens settings.
     */
    INTERNET_CHECK_FAILED(R.string.error_internet_check_msg, R.string.error_internet_check_title,
            R.string.error_internet_check_settings, ButtonStyle.PRIMARY_GREEN, R.string.literal_try_again, ButtonStyle.PRIMARY_LIGHT),
    /**
     * Both buttons are answers: regular hours is positive and different hours is negative.
     */
    HOLIDAY_CARD(R.string.error_holiday_card_msg, R.string.error_holiday_card_title,
            R.string.error_holiday_card_regular_hours, ButtonStyle.PRIMARY_GREEN, R.string.error_holiday_card_different_hours, ButtonStyle.PRIMARY_LIGHT),
    /**
     * The title colour is given positionally as the seventh argument because all six earlier
     * values are set.
     */
    CONFIRM_LOCATION(R.string.error_confirm_location_msg, R.string.error_confirm_location_title,
            R.string.literal_continue, ButtonStyle.PRIMARY_GREEN, R.string.literal_cancel, ButtonStyle.PRIMARY_LIGHT,
            R.color.indicator_orange_default),
    /**
     * The same red yes-cancel and light no layout as CANCEL_ACTIVATION; the two differ only in
     * message and title.
     */
    CANCEL_LOGIN(R.string.error_cancel_login_msg, R.string.error_cancel_login_title,
            R.string.literal_yes_cancel, ButtonStyle.PRIMARY_RED, R.string.literal_no, ButtonStyle.PRIMARY_LIGHT),
    CANCEL_ACTIVATION(R.string.error_cancel_activation_msg, R.string.error_cancel_activation_title,
            R.string.literal_yes_cancel, ButtonStyle.PRIMARY_RED, R.string.literal_no, ButtonStyle.PRIMARY_LIGHT),

    /**
     * All LP entries share one title resource. The two pause entries offer pausing orders as
     * positive and sign out, in PRIMARY_LIGHT_BG_RED, as negative.
     */
    LP_PAUSE_ORDERS_TWENTY_MIN(R.string.error_lp_pause_twenty_min_msg, R.string.error_lp_sign_out_title,
            R.string.error_lp_pause_orders, ButtonStyle.PRIMARY_GREEN, R.string.literal_sign_out, ButtonStyle.PRIMARY_LIGHT_BG_RED),
    LP_PAUSE_ORDERS_UNTIL_NEXT_SHIFT(R.string.error_lp_pause_next_shift_msg, R.string.error_lp_sign_out_title,
            R.string.error_lp_pause_orders, ButtonStyle.PRIMARY_GREEN, R.string.literal_sign_out, ButtonStyle.PRIMARY_LIGHT_BG_RED),
    /**
     * LP_STORE_CLOSED and LP_NO_PAUSE_ORDERS_OPTION leave sign out as the only, red, button.
     */
    LP_STORE_CLOSED(R.string.error_lp_store_closed_msg, R.string.error_lp_sign_out_title,
            R.string.literal_sign_out, ButtonStyle.PRIMARY_RED),
    LP_NO_PAUSE_ORDERS_OPTION(R.string.error_lp_no_pause_msg, R.string.error_lp_sign_out_title,
            R.string.literal_sign_out, ButtonStyle.PRIMARY_RED),
    /**
     * titleTextColor is passed by name because the negative text and style before it stay null.
     */
    LP_NOT_ALLOWED(R.string.error_lp_not_allowed_msg, R.string.error_lp_sign_out_title,
            R.string.literal_ok, ButtonStyle.PRIMARY_GREEN, titleTextColor = R.color.indicator_red_default),

    AUTO_CONFIRM_ENABLED_CONFIRM(R.string.error_auto_confirm_enabled_msg, R.string.error_auto_confirm_enabled_title,
            R.string.literal_ok, ButtonStyle.PRIMARY_GREEN),
    /**
     * Shares its title with AUTO_CONFIRM_ADD_PRINTER_REQUIRES_STAR_PRINTER, but only the latter
     * offers adding a printer with a cancel option.
     */
    AUTO_CONFIRM_REQUIRES_STAR_PRINTER(R.string.error_auto_confirm_star_required_msg, R.string.error_auto_confirm_star_required_title,
            R.string.literal_ok, ButtonStyle.PRIMARY_GREEN),
    AUTO_CONFIRM_ADD_PRINTER_REQUIRES_STAR_PRINTER(R.string.error_auto_confirm_add_star_msg, R.string.error_auto_confirm_star_required_title,
            R.string.error_auto_confirm_add_printer, ButtonStyle.PRIMARY_GREEN, R.string.literal_cancel, ButtonStyle.PRIMARY_LIGHT),
    AUTO_CONFIRM_NO_STAR_PRINTER(R.string.error_auto_confirm_no_star_msg, R.string.error_auto_confirm_no_star_title,
            R.string.literal_ok, ButtonStyle.PRIMARY_GREEN),
    /**
     * Shares the disconnect title with STORE_SETTINGS_DISCONNECT_PRINTER but has its own message
     * and a red title colour.
     */
    AUTO_CONFIRM_DISCONNECT_PRINTER(R.string.error_auto_confirm_disconnect_msg, R.string.error_disconnect_printer_title,
            R.string.literal_disconnect, ButtonStyle.PRIMARY_RED, R.string.literal_cancel, ButtonStyle.PRIMARY_LIGHT,
            R.color.indicator_red_default),
    STORE_SETTINGS_DISCONNECT_PRINTER(R.string.error_disconnect_printer_msg, R.string.error_disconnect_printer_title,
            R.string.literal_disconnect, ButtonStyle.PRIMARY_RED, R.string.literal_cancel, ButtonStyle.PRIMARY_LIGHT),
    STORE_SETTINGS_NO_PRINTERS_FOUND(R.string.error_no_printers_found_msg, R.string.error_no_printers_found_title,
            R.string.literal_ok, ButtonStyle.PRIMARY_GREEN),
    /**
     * Named titleTextColor again, for the same reason as LP_NOT_ALLOWED; PRINTER_ERROR_GENERIC
     * does the same.
     */
    STORE_SETTINGS_TEST_PRINT_FAILED(R.string.error_test_print_failed_msg, R.string.error_test_print_failed_title,
            R.string.literal_ok, ButtonStyle.PRIMARY_GREEN, titleTextColor = R.color.indicator_red_default),
    PRINTER_ERROR_GENERIC(R.string.error_printer_generic_msg, R.string.error_printer_generic_title,
            R.string.literal_ok, ButtonStyle.PRIMARY_GREEN, titleTextColor = R.color.indicator_red_default),
    POS_SYNC_ENABLED(R.string.error_pos_sync_enabled_msg, R.string.error_pos_sync_enabled_title,
            R.string.literal_ok, ButtonStyle.PRIMARY_GREEN),
    /**
     * Turning POS sync off is confirmed with a red positive button and can be cancelled.
     */
    POS_SYNC_DISABLE_CONFIRM(R.string.error_pos_sync_disable_msg, R.string.error_pos_sync_disable_title,
            R.string.literal_turn_off, ButtonStyle.PRIMARY_RED, R.string.literal_cancel, ButtonStyle.PRIMARY_LIGHT),

    /**
     * Both rover entries have a single green OK button.
     */
    ROVER_ISSUE_ALREADY_RAISED(R.string.error_rover_issue_raised_msg, R.string.error_rover_issue_raised_title,
            R.string.literal_ok, ButtonStyle.PRIMARY_GREEN),
    ROVER_REJECT_CONFIRM(R.string.error_rover_reject_msg, R.string.error_rover_reject_title,
            R.string.literal_ok, ButtonStyle.PRIMARY_GREEN),

    /**
     * Stop and delete confirmations put the destructive action on a red positive button. The error
     * entries after them reuse the generic retry title with their own messages.
     */
    PROMO_STOP_CONFIRM(R.string.error_promo_stop_confirm_msg, R.string.error_promo_stop_confirm_title,
            R.string.error_promo_stop, ButtonStyle.PRIMARY_RED, R.string.literal_cancel, ButtonStyle.PRIMARY_LIGHT),
    PROMO_DELETE_CONFIRM(R.string.error_promo_delete_confirm_msg, R.string.error_promo_delete_confirm_title,
            R.string.literal_delete, ButtonStyle.PRIMARY_RED, R.string.literal_cancel, ButtonStyle.PRIMARY_LIGHT),
    PROMO_STOP_ERROR(R.string.error_promo_stop_msg, R.string.error_generic_retry_title,
            R.string.literal_try_again, ButtonStyle.PRIMARY_GREEN, R.string.literal_cancel, ButtonStyle.PRIMARY_LIGHT),
    PROMO_DELETE_ERROR(R.string.error_promo_delete_msg, R.string.error_generic_retry_title,
            R.string.literal_try_again, ButtonStyle.PRIMARY_GREEN, R.string.literal_cancel, ButtonStyle.PRIMARY_LIGHT),
    PROMO_CREATE_ERROR(R.string.error_promo_create_msg, R.string.error_generic_retry_title,
            R.string.literal_try_again, ButtonStyle.PRIMARY_GREEN, R.string.literal_cancel, ButtonStyle.PRIMARY_LIGHT),
    PROMO_DASHBOARD_ERROR(R.string.error_promo_dashboard_msg, R.string.error_generic_retry_title,
            R.string.literal_try_again, ButtonStyle.PRIMARY_GREEN, R.string.literal_cancel, ButtonStyle.PRIMARY_LIGHT),
    PROMO_MENU_LOAD_ERROR(R.string.error_promo_menu_load_msg, R.string.error_generic_retry_title,
            R.string.literal_try_again, ButtonStyle.PRIMARY_GREEN, R.string.literal_cancel, ButtonStyle.PRIMARY_LIGHT)
}
