/*
 * Draws one modifier group row: its name, and a description of the categories that use it. The
 * background is rounded at the top for the first row and at the bottom for the last. The divider
 * is hidden on the last row. A tap reports the group last bound to this holder.
 */
package com.jalnolin.android.merchant.storemenu.modifiers

import android.view.View
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.datastore.CategoryEntity
import com.jalnolin.android.merchant.storemenu.BaseStoreMenuItemViewHolder
import com.jalnolin.android.merchant.storemenu.ModifierGroupAdapterItem
import com.jalnolin.android.merchant.util.PluralResources

class ModifierGroupViewHolder(view: View, private val listener: ModifiersFragment.ModifierGroupListener?) :
    BaseStoreMenuItemViewHolder(view) {

    private val context = itemView.context
    /**
     * Set on every bind; the click handler reads it, so taps refer to the latest bound item.
     */
    private lateinit var adapterItem: ModifierGroupAdapterItem

    init {
        itemView.setOnClickListener {
            listener?.onModifierGroupSelected(adapterItem.modifierGroup)
        }
    }

    /**
     * With categories: one gives the single text, two give both names, four give the first name
     * and 3. With none, a group with 2 parent choice uuids gets the plural nested text for 2; a
     * null or zero count gets the none text.
     */
    private fun bindDescription(list: List<CategoryEntity>): String = when {
        list.isEmpty() -> adapterItem.modifierGroup.parentChoiceUuids?.count()?.takeIf { it > 0 }?.let {
            PluralResources.getPluralString(context.resources,
                pluralId = R.plurals.modifier_group_nested_description,
                zeroResId = R.string.modifier_group_description_none, quantity = it, formatArgs = it)
        } ?: context.getString(R.string.modifier_group_description_none)
        list.size == 1 -> context.getString(R.string.modifier_group_description_single, list[0].name)
        list.size == 2 -> context.getString(R.string.modifier_group_description_double, list[0].name, list[1].name)
        else -> context.getString(R.string.modifier_group_description_multiple, list[0].name, list.size - 1)
    }

    fun bind(modifierAdapterItem: ModifierGroupAdapterItem, position: Int, itemCount: Int) {
        adapterItem = modifierAdapterItem
        // A single row is both first and last, and gets the top-rounded background because
        // position 0 is checked first.
        val lastItem = (position == itemCount - 1)
        itemView.background = when {
            position == 0 -> topRoundedDrawable
            lastItem -> bottomRoundedDrawable
            else -> rippleDrawable
        }
        itemView.findViewById<View>(ViewIds.modifierGroupDivider).also { divider ->
            divider.showOrHide(!lastItem)
        }
        itemView.findViewById<TextView>(ViewIds.modifierGroupTitleTv).also {
            it.text = adapterItem.modifierGroup.name
        }
        itemView.findViewById<TextView>(ViewIds.modifierGroupDescTv).also {
            it.text = bindDescription(modifierAdapterItem.modifierUsageCategories)
        }
        // This second pass overrides the divider visibility set above, using adapterPosition
        // instead of the bound position.
        itemView.findViewById<View>(ViewIds.modifierGroupDivider).also {
            it.showOrHide(adapterPosition != itemCount - 1)
        }
    }
}
