/*
 * Inflates a label that shows an issue type's tinted text and a formatted price, and can reorder
 * it against a neighbouring view. setLabelData and setLabelPrice fill the two text views.
 * applyLabelConstraints rewrites anchors in two places: in the parent container it moves two
 * sibling views, and inside the label container it swaps the error label and its divider. All
 * lookups go through findViewById, so they only find views after init has added the inflated
 * layout.
 */
package com.jalnolin.android.merchant.jobs.manifest

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.jobs.manifest.issue.item.IssueTypeLabelData
import com.jalnolin.android.merchant.util.ViewUtils
import com.jalnolin.android.merchant.util.extensions.inflate

class IssueItemLabelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        addView(inflate(R.layout.layout_issue_item_label))
    }

    /**
     * Clones the current constraints of both layouts so only the anchors touched below change;
     * upperViewId and lowerViewId must be direct children of parentContainer for the parent set to
     * affect them.
     */
    fun applyLabelConstraints(parentContainer: ConstraintLayout, upperViewId: Int, lowerViewId: Int, reversed: Boolean) {
        val parentConstraints = ConstraintSet()
        parentConstraints.clone(parentContainer)

        val labelConstraints = ConstraintSet()
        labelConstraints.clone(findViewById<ConstraintLayout>(ViewIds.issueItemLabelContainer))

        // Reversed: upper loses its top anchor and the two views are tied to each other, upper's
        // bottom to lower's top; in the label, the error label sits at the container top with the
        // divider under it.
        if (reversed) {
            parentConstraints.clear(upperViewId, ConstraintSet.TOP)
            parentConstraints.connect(upperViewId, ConstraintSet.BOTTOM, lowerViewId, ConstraintSet.TOP)
            parentConstraints.clear(lowerViewId, ConstraintSet.TOP)
            parentConstraints.connect(lowerViewId, ConstraintSet.TOP, upperViewId, ConstraintSet.BOTTOM)

            labelConstraints.clear(R.id.issueOrderItemErrorDivider, ConstraintSet.TOP)
            labelConstraints.connect(R.id.issueOrderItemErrorDivider, ConstraintSet.TOP, R.id.issueOrderItemErrorLabel, ConstraintSet.BOTTOM)

            labelConstraints.clear(R.id.issueOrderItemErrorLabel, ConstraintSet.TOP)
            labelConstraints.connect(R.id.issueOrderItemErrorLabel, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        } else if (!reversed) {
            parentConstraints.clear(upperViewId, ConstraintSet.BOTTOM)
            parentConstraints.connect(upperViewId, ConstraintSet.TOP, lowerViewId, ConstraintSet.BOTTOM)
            parentConstraints.clear(lowerViewId, ConstraintSet.TOP)
            parentConstraints.connect(lowerViewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

            labelConstraints.clear(R.id.issueOrderItemErrorDivider, ConstraintSet.TOP)
            labelConstraints.connect(R.id.issueOrderItemErrorDivider, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

            labelConstraints.clear(R.id.issueOrderItemErrorLabel, ConstraintSet.TOP)
            labelConstraints.connect(R.id.issueOrderItemErrorLabel, ConstraintSet.TOP, R.id.issueOrderItemErrorDivider, ConstraintSet.BOTTOM)
        }
        // Nothing moves on screen until these two calls; each applyTo replaces the target layout's
        // constraints with the edited set.
        parentConstraints.applyTo(parentContainer)
        labelConstraints.applyTo(findViewById<ConstraintLayout>(ViewIds.issueItemLabelContainer))
    }

    fun setLabelData(labelData: IssueTypeLabelData) {
        findViewById<TextView>(ViewIds.issueOrderItemErrorLabel).apply {
            background = labelData.background
            text = labelData.text
            // The icon goes on the start side, which follows layout direction, tinted with
            // labelData.drawableTint; the other three sides are cleared.
            setCompoundDrawablesRelativeWithIntrinsicBounds(ViewUtils.getTintedDrawable(context, labelData.drawableResId, labelData.drawableTint), null, null, null)
        }
    }

    /**
     * The price view is separate from the label view, so setLabelData leaves it untouched and both
     * calls are needed for a full label.
     */
    fun setLabelPrice(currencyPrice: CurrencyPrice) {
        findViewById<TextView>(ViewIds.issueOrderItemErrorPrice).apply {
            text = LocaleUtils.formatCurrencyPrice(currencyPrice)
        }
    }
}
