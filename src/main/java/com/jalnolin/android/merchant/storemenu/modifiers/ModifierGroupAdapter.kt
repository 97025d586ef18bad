/*
 * Adapter for the list of modifier group rows. setItems swaps the whole list. refreshItem redraws
 * one row, found by its group uuid. Each row gets its position and the item count so it can style
 * the first and last rows.
 */
package com.jalnolin.android.merchant.storemenu.modifiers

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.storemenu.ModifierGroupAdapterItem

class ModifierGroupAdapter(private val listener: ModifiersFragment.ModifierGroupListener?) :
    RecyclerView.Adapter<ModifierGroupViewHolder>() {
    private var items: List<ModifierGroupAdapterItem> = emptyList()

    fun setItems(updatedList: List<ModifierGroupAdapterItem>) {
        items = updatedList
        notifyDataSetChanged()
    }

    /**
     * Finds the first row whose group uuid matches. The true payload is not read here, because
     * only the two-argument onBindViewHolder is overridden, so the row is fully rebound.
     */
    fun refreshItem(updatedItemId: String) {
        val location = items.indexOfFirst { it.modifierGroup.modifierGroupUuid == updatedItemId }
        notifyItemChanged(location, true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModifierGroupViewHolder {
        return ModifierGroupViewHolder(parent.inflate(R.layout.layout_menu_modifier_group_row_item), listener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ModifierGroupViewHolder, position: Int) {
        holder.bind(items[position], position, itemCount)
    }
}
