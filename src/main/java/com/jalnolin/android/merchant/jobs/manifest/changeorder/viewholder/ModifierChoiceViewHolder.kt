/*
 * Binds one modifier-choice row in the change-order list as a checkbox item, indented by its
 * nesting level. A tap on the row, or a touch-down on the checkbox, goes through toggleChoice.
 * toggleChoice asks canCheckModifierChoice whether the new state is allowed, and only then updates
 * the checkbox and reports it through onModifierItemToggled. bind sets the availability styling
 * first, then the divider, the checked state taken from the adapter item, and the indentation.
 */
package com.jalnolin.android.merchant.jobs.manifest.changeorder.viewholder

import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.ViewIds.changeOrderMenuItemCheckBox
import com.jalnolin.android.merchant.ViewIds.changeOrderMenuItemChevron
import com.jalnolin.android.merchant.ViewIds.changeOrderMenuItemDivider
import com.jalnolin.android.merchant.ViewIds.changeOrderMenuItemPrice
import com.jalnolin.android.merchant.ViewIds.changeOrderMenuItemTitle
import com.jalnolin.android.merchant.ViewIds.changeOrderOptionVerticalDivider
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.util.extensions.showOrInvisible
import com.jalnolin.android.merchant.util.extensions.showStrikeThrough
import com.jalnolin.android.merchant.datastore.ModifierChoiceEntity
import com.jalnolin.android.merchant.storemenu.StockStatus

class ModifierChoiceViewHolder(
    itemView: View,
    private val onModifierItemToggled: (position: Int, isChecked: Boolean) -> Unit,
    private val canCheckModifierChoice: (position: Int, isChecked: Boolean) -> Boolean
): ChangeOrderViewHolder(itemView) {

    init {
        itemView.background = iconDrawable

        // Row taps and checkbox touches go to the same toggleChoice, so both paths pass the same
        // permission check.
        itemView.setOnClickListener { toggleChoice(adapterPosition) }

        itemView.findViewById<AppCompatCheckBox>(changeOrderMenuItemCheckBox)
            .setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // Toggling on ACTION_DOWN and returning true for every event means the
                    // checkbox never handles the touch itself. Without this, its own toggle would
                    // flip the state a second time and skip the canCheckModifierChoice check.
                    toggleChoice(adapterPosition)
                }

                // Consume event here to handle clicks separately.
                true
            }
    }

    /**
     * The requested state is the opposite of what the checkbox shows now. For example, an
     * unchecked box asks for true, and if the gate refuses, the box stays unchecked and no
     * callback fires.
     */
    private fun toggleChoice(position: Int) {
        val toggleChecked = !itemView.findViewById<AppCompatCheckBox>(changeOrderMenuItemCheckBox).isChecked

        if (canCheckModifierChoice(position, toggleChecked)) {
            itemView.findViewById<AppCompatCheckBox>(changeOrderMenuItemCheckBox).isChecked = toggleChecked
            onModifierItemToggled(position, toggleChecked)
        }
    }

    /**
     * Expects the item and its divider to have MarginLayoutParams, otherwise the casts throw. Both
     * branches set the item's top and bottom padding to zero, and the title's end and bottom
     * padding to zero.
     */
    private fun applyIndentation(indentLevel: Int) {
        // Hide vertical divider if we aren't in a nested option.
        itemView.findViewById<View>(changeOrderOptionVerticalDivider).showOrHide(indentLevel != 0)

        // At level 0 the start inset is padding inside the row, and there is no margin, title
        // offset or divider offset.
        if (indentLevel == 0) {
            // Use standard start padding
            itemView.setPaddingRelative(standardPadding, 0, itemView.paddingEnd, 0)

            // Remove start margin
            val itemParams: ViewGroup.MarginLayoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
            itemParams.marginStart = 0

            val titleView = itemView.findViewById<TextView>(changeOrderMenuItemTitle)
            titleView.setPaddingRelative(0, titleView.paddingTop, 0, 0)

            val dividerParams: ViewGroup.MarginLayoutParams = itemView.findViewById<View>(ViewIds.changeOrderMenuItemDivider).layoutParams as ViewGroup.MarginLayoutParams
            dividerParams.marginStart = 0
        } else {
            // Remove start padding
            itemView.setPaddingRelative(0, 0, itemView.paddingEnd, 0)

            // Indent the item by its nesting level
            val itemParams: ViewGroup.MarginLayoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
            // Nested rows move the inset from padding to margin. For example, level 2 gets a start
            // margin of paddingForCount(2) + standardPadding, so the row itself is shifted right.
            itemParams.marginStart = paddingForCount(indentLevel) + standardPadding

            val titleView = itemView.findViewById<TextView>(changeOrderMenuItemTitle)
            // The title and divider start contentPadding past the row edge, which leaves room for
            // the vertical divider shown at nested levels.
            titleView.setPaddingRelative(contentPadding, titleView.paddingTop, 0, 0)

            val dividerParams: ViewGroup.MarginLayoutParams = itemView.findViewById<View>(ViewIds.changeOrderMenuItemDivider).layoutParams as ViewGroup.MarginLayoutParams
            dividerParams.marginStart = contentPadding
        }
    }

    private fun bindModifierItem(modifierChoice: ModifierChoiceEntity?) {
        // Hide chevron and show checkbox for modifier choices.
        itemView.findViewById<ImageView>(changeOrderMenuItemChevron).hide()
        itemView.findViewById<AppCompatCheckBox>(changeOrderMenuItemCheckBox).show()

        // When the choice is null, only chevron and checkbox visibility change. The remaining
        // views keep their state from the previous bind of this recycled holder.
        modifierChoice?.let {
            itemView.findViewById<TextView>(changeOrderMenuItemTitle).text = it.name
            if (it.availability == StockStatus.AVAILABLE) {
                itemView.findViewById<TextView>(changeOrderMenuItemTitle).showStrikeThrough(false)
                itemView.findViewById<TextView>(changeOrderMenuItemTitle).setTextColor(textColor)

                itemView.findViewById<TextView>(changeOrderMenuItemPrice).text = it.markupPrice.getCurrencyString()
                itemView.findViewById<TextView>(changeOrderMenuItemPrice).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

                // Enabled state and clickability are set again in each branch because a reused
                // holder may have shown an unavailable choice before.
                itemView.findViewById<AppCompatCheckBox>(changeOrderMenuItemCheckBox).isEnabled = true

                itemView.isClickable = true
            } else {
                itemView.findViewById<TextView>(changeOrderMenuItemTitle).showStrikeThrough(true)
                itemView.findViewById<TextView>(changeOrderMenuItemTitle).setTextColor(secondaryTextColor)

                itemView.findViewById<TextView>(changeOrderMenuItemPrice).text = itemView.resources.getString(R.string.literal_unavailable)
                itemView.findViewById<TextView>(changeOrderMenuItemPrice).setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize)

                itemView.findViewById<AppCompatCheckBox>(changeOrderMenuItemCheckBox).isEnabled = false

                // With the row not clickable, a tap on the row does not reach toggleChoice, so
                // unavailable choices cannot be picked that way.
                itemView.isClickable = false
            }
        }
    }

    override fun bind(adapterItem: ChangeOrderAdapterItemData) {
        bindModifierItem(adapterItem.modifierChoice?.modifierChoiceEntity)

        itemView.findViewById<View>(changeOrderMenuItemDivider).showOrInvisible(!adapterItem.shouldHideDivider)
        // The checked state always comes from the adapter item, so a reused holder does not keep
        // the previous row's choice. This assignment does not call onModifierItemToggled, which
        // only toggleChoice calls.
        itemView.findViewById<AppCompatCheckBox>(changeOrderMenuItemCheckBox).isChecked = adapterItem.isChecked
        applyIndentation(adapterItem.nestingLevel)
    }
}
