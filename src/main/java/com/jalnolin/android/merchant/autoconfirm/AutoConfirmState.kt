/*
 * The three auto-confirm outcomes that AutoConfirmViewModel.refreshStatus publishes.
 */
package com.jalnolin.android.merchant.autoconfirm

enum class AutoConfirmState {
    ENABLED,
    ENABLED_ERROR,
    DISABLED
}
