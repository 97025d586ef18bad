/*
 * Hosts the list of choices in one modifier group, with the group's title and a line saying how
 * many choices may be picked. It inflates its layout when constructed. setListener must run before
 * bind, because it creates the adapter that bind fills. Each choice row reports taps on the row
 * and on its price to the listener.
 */
package com.jalnolin.android.merchant.storemenu.modifiers

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.datastore.ModifierChoiceEntity
import com.jalnolin.android.merchant.datastore.ModifierGroupEntity

class ModifierChoicesView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Assigned only in setListener, so calling bind before setListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var choicesAdapter: ModifierChoiceAdapter

    interface ModifierChoiceListener {
        fun onChoiceClicked(modifierChoice: ModifierChoiceEntity)
        fun onChoicePriceClicked(modifierChoice: ModifierChoiceEntity)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_modifier_group_details, this, true)
    }

    /**
     * Each call builds a fresh adapter, which drops any items bound to the previous adapter.
     */
    fun setListener(itemListener: ModifierChoiceListener) {
        choicesAdapter = ModifierChoiceAdapter(listener = itemListener)
        val choicesRv: RecyclerView = findViewById(ViewIds.modifierChoicesRv)
        val layoutManager = LinearLayoutManager(choicesRv.context)
        choicesRv.setHasFixedSize(true)
        choicesRv.layoutManager = layoutManager
        choicesRv.adapter = choicesAdapter
    }

    // Describes how many choices of the group may be selected, from its min and max choice counts
    private fun getSelectionText(modifierGroup: ModifierGroupEntity): String? = when {
        modifierGroup.minAllowed == 0 && modifierGroup.maxAllowed == 1 ->
            context.getString(R.string.modifier_set_optional_single_select)
        modifierGroup.minAllowed == 1 && modifierGroup.maxAllowed == 1 ->
            context.getString(R.string.modifier_set_required_single_select)
        // The cases are checked in order. So a group with min 0, max 1 and a single choice gets
        // the optional single-select text, not the multi-select text. A group with min 0, max 3
        // and three choice uuids reaches this case.
        modifierGroup.minAllowed == 0 && modifierGroup.modifierChoiceUuids.isNotEmpty() &&
                modifierGroup.maxAllowed == modifierGroup.modifierChoiceUuids.size ->
            context.getString(R.string.modifier_set_multi_select)
        // For example, min 1 and max 2 format both numbers into the custom text. A max of 0 that
        // matched nothing above yields null, which leaves the label empty.
        modifierGroup.maxAllowed != 0 ->
            context.getString(R.string.modifier_set_custom_select, modifierGroup.minAllowed, modifierGroup.maxAllowed)
        else -> null
    }

    fun bind(modifierGroup: ModifierGroupEntity, modifierChoices: List<ModifierChoiceEntity>) {
        findViewById<TextView>(ViewIds.modifierGroupTitleTv)?.apply { text = modifierGroup.description }
        findViewById<TextView>(ViewIds.modifierGroupSelectOptionsTv)?.apply { text = getSelectionText(modifierGroup) }
        // A mutable copy is handed over, so the adapter never holds the caller's list.
        choicesAdapter.replaceItems(modifierChoices.toMutableList())
    }
}
