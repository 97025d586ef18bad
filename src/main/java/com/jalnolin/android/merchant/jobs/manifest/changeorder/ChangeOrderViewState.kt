/*
 * Steps of the change-order dialog; ChangeOrderState stacks them and the fragment picks views by
 * them.
 */
package com.jalnolin.android.merchant.jobs.manifest.changeorder

enum class ChangeOrderViewState {
    SELECTION_ADD_ITEM,
    SELECTION_MODIFY_ITEM,
    SELECTION_REPLACE_ITEM,
    SELECTION_ADD_MODIFIERS,
    SELECTION_REPLACE_MODIFIERS,
    CONFIRM_ADD_ITEM,
    CONFIRM_REPLACE_ITEM,
    COMPLETED,
    UNSUPPORTED
}
