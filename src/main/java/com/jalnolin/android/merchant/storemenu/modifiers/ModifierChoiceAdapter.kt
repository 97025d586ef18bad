/*
 * Backs a RecyclerView of modifier choice rows from its own mutable list. It creates a
 * ModifierChoiceViewHolder for each row with the shared listener and binds rows by position. New
 * data arrives through replaceItems.
 */
package com.jalnolin.android.merchant.storemenu.modifiers

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.datastore.ModifierChoiceEntity
import com.jalnolin.android.merchant.util.extensions.inflate

class ModifierChoiceAdapter(
    private val modifierChoicesList: MutableList<ModifierChoiceEntity> = mutableListOf(),
    private val listener: ModifierChoicesView.ModifierChoiceListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The cast holds because onCreateViewHolder only ever builds ModifierChoiceViewHolder.
     */
    override fun onBindViewHolder(vho: RecyclerView.ViewHolder, position: Int) {
        (vho as ModifierChoiceViewHolder).bind(modifierChoicesList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModifierChoiceViewHolder {
        return ModifierChoiceViewHolder(
            parent.inflate(
                R.layout.view_modifier_choice_row_item
            ),
            listener
        )
    }

    /**
     * Sorts the caller's list in place by ascending priority, so that list is reordered too. Then
     * it copies the items in and redraws every row rather than diffing.
     */
    fun replaceItems(updatedData: MutableList<ModifierChoiceEntity>) {
        updatedData.sortWith(compareBy { it.priority })
        modifierChoicesList.clear()
        modifierChoicesList.addAll(updatedData)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return modifierChoicesList.size
    }
}
