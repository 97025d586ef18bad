/*
 * Builds one clickable row per IssueTypeResponse, mapping each response's type key to an IssueType
 * that picks the row's label and leading icon. populateIssueTypes drives the process: each
 * response goes through createIssueTypeItem, which wires the click to the caller's callback and
 * then styles the row with applyIssueTypeStyle. The allowItemModification flag is fixed at
 * construction. It affects only MERCHANT_BUYER_ITEM_MODIFIED rows, which it both blocks from
 * clicking and shows as disabled with a hint.
 */
package com.jalnolin.android.merchant.jobs.manifest

import android.content.Context
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.service.model.issue.IssueType
import com.jalnolin.android.merchant.service.model.issue.IssueType.*
import com.jalnolin.android.merchant.service.model.issue.IssueTypeResponse
import com.jalnolin.android.merchant.view.IssueItemGroup
import com.jalnolin.android.merchant.view.IssueItemView

class IssueTypeListView(context: Context, private val allowItemModification: Boolean) : IssueItemGroup(context) {

    private fun createIssueTypeItem(issueType: IssueType, issueTypeResponse: IssueTypeResponse,
                                    onItemClicked: (IssueTypeResponse) -> Unit): IssueItemView =
            createItemView()
                .apply {
                    // A listener is set on every row, and the guard inside decides on each click.
                    // The callback receives the original response, not the mapped type.
                    setOnClickListener {
                        /** Ignore clicks on a modified item unless item modification is allowed. */
                        if (issueType == IssueType.MERCHANT_BUYER_ITEM_MODIFIED
                                && !allowItemModification) {
                            return@setOnClickListener
                        }
                        onItemClicked(issueTypeResponse)
                    }
                    // Styling is applied after the listener is set. A row whose type has no case
                    // below keeps the look it got from createItemView.
                    applyIssueTypeStyle(this, issueType)
                }

    private fun applyIssueTypeStyle(item: IssueItemView, type: IssueType) {
        // The out-of-stock and wrong-price cases are shared between menu items and modifier
        // choices, so each pair gets the same label and icon.
        when (type) {
            // Temporarily out of stock.
            MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_TEMP,
            OUT_OF_STOCK_TEMP -> {
                item.setText(R.string.literal_unavailable_today)
                item.setLeadingIcon(R.drawable.ic_item_unavailable)
            }

            // Indefinitely out of stock.
            MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_PERM,
            OUT_OF_STOCK_PERM -> {
                item.setText(R.string.literal_unavailable_indefinitely)
                item.setLeadingIcon(R.drawable.ic_item_unavailable,
                        tintColor = R.color.indicator_red_default)
            }

            // Special instructions that cannot be fulfilled.
            SPECIAL_INST_CANNOT_HONOR -> {
                item.setText(R.string.literal_cannot_fulfill)
                item.setLeadingIcon(R.drawable.ic_out_of_stock)
            }

            // Extra charge for special instructions.
            SPECIAL_INST_PRICE_CHANGE -> {
                item.setText(R.string.literal_add_charge)
                item.setLeadingIcon(R.drawable.ic_create_box)
            }


            // Wrong menu item or modifier choice price.
            MODIFIER_CHOICE_PRICE_WRONG,
            MENU_PRICE_WRONG -> {
                item.setText(R.string.literal_adjust_price)
                item.setLeadingIcon(R.drawable.ic_refresh_arrow,
                        tintColor = R.color.indicator_green_default_v2)
            }

            //ItemModified
            IssueType.MERCHANT_BUYER_ITEM_MODIFIED -> {
                // The label remains but is shown disabled when modification is off, matching the
                // click guard in createIssueTypeItem.
                item.apply {
                    setText(R.string.literal_modify)
                    setTextEnabled(allowItemModification)
                }

                // Disabled rows add a secondary hint and the default icon tint. Enabled rows use
                // the dark button tint.
                if (!allowItemModification) {
                    item.setSecondaryText(R.string.modifier_empty_title)
                    item.setLeadingIcon(R.drawable.ic_edit,
                            tintColor = R.color.icon_tint_default)
                } else {
                    item.setLeadingIcon(R.drawable.ic_edit,
                            tintColor = R.color.button_dark_default)
                }

            }

            //ItemRemoved
            MERCHANT_BUYER_ORDER_ITEM_REMOVE -> {
                item.setText(R.string.literal_remove)
                item.setLeadingIcon(R.drawable.ic_delete, R.color.indicator_red_default)
            }

            // Replace reuses the refresh arrow from the price cases, with a blue colour in place
            // of green.
            MERCHANT_BUYER_ITEM_REPLACED -> {
                item.setText(R.string.literal_replace)
                item.setLeadingIcon(R.drawable.ic_refresh_arrow, R.color.indicator_blue_default_v2)
            }

            //ItemModifierRemoved
            MERCHANT_BUYER_MODIFIER_REMOVE -> {
                item.setText(R.string.literal_remove)
                item.setLeadingIcon(R.drawable.ic_delete, R.color.indicator_red_default)
            }

            //Special Instructions
            MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTIONS_PRICE -> {
                // Uses the same label and icon as SPECIAL_INST_PRICE_CHANGE.
                item.setText(R.string.literal_add_charge)
                item.setLeadingIcon(R.drawable.ic_create_box)
            }
            MERCHANT_BUYER_SPECIAL_INSTRUCTIONS_REMOVE -> {
                item.setText(R.string.literal_remove)
                item.setLeadingIcon(R.drawable.ic_delete,
                        tintColor = R.color.indicator_red_default)
            }

            else -> Unit //Default, do nothing
        }
    }

    /**
     * Returns this so calls can be chained. Rows are appended to items in list order, and nothing
     * here clears rows added by an earlier call.
     */
    fun populateIssueTypes(issueTypeResponses: List<IssueTypeResponse>, onItemClicked: (IssueTypeResponse) -> Unit):
            IssueTypeListView = apply {
        issueTypeResponses.forEach { issueTypeResponse ->
            val type = IssueType.getIssueTypeFromKey(issueTypeResponse.type)
            items.add(createIssueTypeItem(type, issueTypeResponse, onItemClicked))
        }
    }
}
