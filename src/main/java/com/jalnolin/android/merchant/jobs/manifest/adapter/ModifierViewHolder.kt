/*
 * Binds one modifier (option group) row under an order item, indented by nesting level with a
 * vertical divider and padding. It also applies the commonly-missing background when flagged.
 * bindItem sets the divider's start margin from paddingForCount before applyIndentation picks
 * divider visibility and name padding from list position and nesting level.
 */
package com.jalnolin.android.merchant.jobs.manifest.adapter

import android.view.View
import android.view.ViewGroup
import com.jalnolin.android.merchant.jobs.manifest.issues.ManifestIssueViewHolder
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedJobDetailAdapterItem as SharedJobAdapterItem
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.util.extensions.showOrHide
import kotlinx.android.synthetic.main.item_manifest_modifier.*

class ModifierViewHolder(itemView: View) : ManifestIssueViewHolder(itemView) {
    init {
        containerView.background = cardBackground
    }

    // The divider shows only when nested. Top-level modifiers always get zero name padding. A
    // nested modifier gets start padding smallPadding, plus top padding only when it is not first
    // in the options list, e.g. position 2 at level 1 gets both.
    private fun applyIndentation(optionsListPosition: Int, nestingLevel: Int) {
        with(containerView) {
            val verticalDivider = modifierItemVerticalDivider
            verticalDivider.showOrHide(nestingLevel != 0)
            setPaddingRelative(itemHeaderPadding, standardPadding, 0, 0)

            if (optionsListPosition == 0) {
                if (nestingLevel == 0) {
                    modifierItemName.setPaddingRelative(0, 0, 0, 0)
                } else {
                    modifierItemName.setPaddingRelative(smallPadding, 0, 0, 0)
                }
            } else {
                if (nestingLevel == 0) {
                    modifierItemName.setPaddingRelative(0, 0, 0, 0)
                } else {
                    modifierItemName.setPaddingRelative(smallPadding, smallPadding, 0, 0)
                }
            }
        }
    }

    private fun setDividerMargin(nestingLevel: Int) {
        // Mutates the divider's existing margin params in place. The cast assumes the parent
        // supplies MarginLayoutParams.
        val params = modifierItemVerticalDivider?.layoutParams as ViewGroup.MarginLayoutParams
        params.marginStart = paddingForCount(nestingLevel)
    }

    override fun bindItem(sharedJobAdapterItem: SharedJobAdapterItem) {
        with(containerView) {
            applyBottomMargin(false, sharedJobAdapterItem.shouldShowViewInAdapter)

            modifierItemName.text = sharedJobAdapterItem.optionGroup?.name
            // Runs before applyIndentation, which only toggles visibility and sets padding, so the
            // margin and indentation do not overwrite each other.
            setDividerMargin(sharedJobAdapterItem.nestingLevel)

            applyIndentation(sharedJobAdapterItem.optionsListPosition, sharedJobAdapterItem.nestingLevel)

            if (sharedJobAdapterItem.isCommonlyMissingItem) {
                applyBackground(this)
            }
        }
    }

    // Modifier rows never claim issues.
    override fun isSupportedIssue(itemIssue: Issue) = false
}
