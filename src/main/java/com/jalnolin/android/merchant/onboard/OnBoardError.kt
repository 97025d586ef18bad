/*
 * Lists the on-boarding failures as fixed bundles of string resources plus a dim flag, which the
 * error card reads. Each constant's arguments follow the constructor order: title, description,
 * phone button, email button, dim. The email retry is present in every constant; only the phone
 * retry is ever null.
 */
package com.jalnolin.android.merchant.onboard

import androidx.annotation.StringRes
import com.jalnolin.android.merchant.R

/**
 * The error card of the on-boarding screens: its title, description, the retry buttons it offers
 * (none when null) and whether the screen behind it is dimmed.
 */
enum class OnBoardError(
    @StringRes val errorTitle: Int,
    @StringRes val errorDesc: Int,
    @StringRes val phoneButtonText: Int?,
    @StringRes val emailButtonText: Int?,
    val shouldDimScreen: Boolean
) {
    /**
     * DEFAULT offers both retries and leaves the screen undimmed.
     */
    DEFAULT(
        R.string.ob_error_default_title,
        R.string.ob_error_default_desc,
        R.string.ob_retry_with_phone,
        R.string.ob_retry_with_email,
        false
    ),
    /**
     * Bad credentials offer only the email retry and do not dim the screen.
     */
    INVALID_CREDENTIALS(
        R.string.ob_error_invalid_credentials_title,
        R.string.ob_error_invalid_credentials_desc,
        null,
        R.string.ob_retry_with_email,
        false
    ),
    /**
     * The three ON_BOARD_ failures all dim the screen. Of these, only the multiple-merchants
     * failure drops the phone retry.
     */
    ON_BOARD_MERCHANT_NOT_FOUND_FAILURE(
        R.string.ob_error_merchant_not_found_title,
        R.string.ob_error_merchant_not_found_desc,
        R.string.ob_retry_with_phone,
        R.string.ob_retry_with_email,
        true
    ),
    ON_BOARD_MULTIPLE_MERCHANT_FAILURE(
        R.string.ob_error_multiple_merchants_title,
        R.string.ob_error_multiple_merchants_desc,
        null,
        R.string.ob_retry_with_email,
        true
    ),
    ON_BOARD_INTENT_API_FAILURE(
        R.string.ob_error_intent_title,
        R.string.ob_error_intent_desc,
        R.string.ob_retry_with_phone,
        R.string.ob_retry_with_email,
        true
    )
}
