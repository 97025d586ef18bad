/*
 * Shows a change-order screen as one flat RecyclerView list of header, category, menu item and
 * modifier choice rows, all taken from the OrderViewTypeChangeDataRequest given to setAdapterData.
 * Each rebuild re-reads the request's row list and maps every position to a view type, based on
 * which fields of each row are set. Toggling a modifier choice updates the request's checked set,
 * inserts or removes that choice's nested rows right below it, and then hands the request to
 * onModifierCheckedChange.
 */
package com.jalnolin.android.merchant.jobs.manifest.changeorder.viewholder

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.jobs.OrderItemTemplate
import com.jalnolin.android.merchant.jobs.manifest.changeorder.OrderViewTypeChangeDataRequest
import com.jalnolin.android.merchant.storemenu.ModifierChoiceEntityWrapper
import com.jalnolin.android.merchant.storemenu.ModifierGroupEntityWrapper

class ChangeOrderAdapter(
    private val onMenuItemSelected: (itemData: ChangeOrderAdapterItemData) -> Unit,
    private val onModifierCheckedChange: (adapterData: OrderViewTypeChangeDataRequest) -> Unit
) : RecyclerView.Adapter<ChangeOrderViewHolder>() {

    /**
     * Null until setAdapterData runs; rebuilds and collapses do nothing while it is null, and the
     * check callback then answers false.
     */
    private var adapterData: OrderViewTypeChangeDataRequest? = null
    /**
     * Maps a position to its view type and is cleared and refilled on every rebuild; a position
     * with no entry reads as a header.
     */
    private val viewTypeMap = HashMap<Int, Int>()
    /**
     * Rows that expandChildren inserted, keyed by the uuid of the checked choice, so a later
     * uncheck removes exactly those rows, including rows of choices expanded beneath them.
     */
    private val childrenByParentId = mutableMapOf<String, List<ChangeOrderAdapterItemData>>()
    private var items: MutableList<ChangeOrderAdapterItemData> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChangeOrderViewHolder {
        // Menu item and option rows inflate the same layout; only the view holder and its
        // callbacks differ.
        val view: View = when (viewType) {
            VIEW_TYPE_PD_HEADER -> parent.inflate(R.layout.layout_change_order_menu_header)
            VIEW_TYPE_PD_MENU_CATEGORY -> parent.inflate(R.layout.layout_change_order_menu_category)
            VIEW_TYPE_PD_MENU ->  parent.inflate(R.layout.layout_change_order_menu_item)
            VIEW_TYPE_PD_OPTION_ITEM -> parent.inflate(R.layout.layout_change_order_menu_item)
            else -> throw IllegalStateException("Cannot create ViewHolder for unknown type: $viewType")
        }

        return when (viewType) {
            VIEW_TYPE_PD_HEADER -> ChangeOrderHeaderViewHolder(view)
            VIEW_TYPE_PD_MENU_CATEGORY -> ChangeOrderCategoryViewHolder(view)
            // The holder reports a position, and getOrNull drops clicks on a position that no
            // longer exists after rows were removed.
            VIEW_TYPE_PD_MENU ->
                ChangeOrderItemViewHolder(
                    view,
                    onItemClick = { it ->
                        items.getOrNull(it)?.let { onMenuItemSelected.invoke(it) }
                    })
            VIEW_TYPE_PD_OPTION_ITEM ->
                ModifierChoiceViewHolder(
                    view,
                    onModifierItemToggled = { position, isChecked ->
                        val item = items.getOrNull(position)
                        val choice = item?.modifierChoice
                        if (item != null && choice != null) {
                            // The checked set is updated and rows are expanded or collapsed before
                            // the listener runs, so the listener reads the new state.
                            item.isChecked = isChecked
                            if (isChecked) {
                                adapterData?.checkedModifiersSet?.add(choice)
                                expandChildren(
                                    choice.modifierChoiceEntity.modifierChoiceUuid, choice.nestedModifiers,
                                    position, item.nestingLevel)
                            } else {
                                adapterData?.checkedModifiersSet?.remove(choice)
                                collapseChildren(choice, position)
                            }
                            adapterData?.let(onModifierCheckedChange)
                        }
                    },
                    canCheckModifierChoice = check@{ position, isChecked ->
                        val choice = items.getOrNull(position)?.modifierChoice ?: return@check false
                        // Rows without a choice, or an adapter with no request loaded, cannot be
                        // toggled; otherwise the request decides from the choice and the requested
                        // state.
                        adapterData?.canSelectModifierChoice(choice.modifierChoiceEntity, isChecked) ?: false
                    })
            else -> throw IllegalStateException("Cannot create ViewHolder for unknown type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: ChangeOrderViewHolder, position: Int) {
        // A position past the end leaves the holder showing whatever it was last bound to.
        val item = items.getOrNull(position)
        item?.let { holder.bind(item) }
    }

    override fun getItemViewType(position: Int): Int {
        return viewTypeMap[position] ?: VIEW_TYPE_PD_HEADER
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A new request replaces every row at once, so a full notifyDataSetChanged is sent before the
     * listener gets the request.
     */
    fun setAdapterData(changeOrderAdapterData: OrderViewTypeChangeDataRequest) {
        adapterData = changeOrderAdapterData
        rebuildWithCallback { notifyDataSetChanged() }
        onModifierCheckedChange(changeOrderAdapterData)
    }

    /**
     * Returns null when no product is being modified; otherwise the template holds the product
     * with only its checked choices, and a missing checked set gives an empty group list.
     */
    fun getSecondaryTextColor(): OrderItemTemplate? {
        val product = adapterData?.currentlyModifiedProduct
        if (product != null) {
            val items = mutableListOf<ModifierGroupEntityWrapper>()
            adapterData?.checkedModifiersSet?.let { filterSelected(product.modifierGroups, items, it) }
            return OrderItemTemplate(product, items)
        }
        return null;
    }

    /**
     * - Filters out unselected modifiers
     * - Filters out groups in which all modifier choices are unselected
     */
    private fun filterSelected(
        groups: List<ModifierGroupEntityWrapper>, result: MutableList<ModifierGroupEntityWrapper>,
        selected: Set<ModifierChoiceEntityWrapper>
    ) {
        // Example: group G has A checked, with nested group N whose X is checked and Y is not, and
        // B unchecked; the result is G holding a copy of A whose nested list is N with X only. A
        // checked choice whose nested choices are all unchecked keeps an empty nested list.
        for (group in groups) {
            val choices = mutableListOf<ModifierChoiceEntityWrapper>()
            for (choice in group.modifierChoices) {
                if (selected.contains(choice)) {
                    val choice = if (choice.nestedModifiers.isNotEmpty()) {
                        val newGroups = mutableListOf<ModifierGroupEntityWrapper>()
                        filterSelected(choice.nestedModifiers, newGroups, selected)
                        ModifierChoiceEntityWrapper(choice.modifierChoiceEntity, newGroups)
                    } else {
                        ModifierChoiceEntityWrapper(choice.modifierChoiceEntity)
                    }
                    choices.add(choice)
                }
            }
            if (choices.isNotEmpty()) {
                result.add(ModifierGroupEntityWrapper(group.modifierGroupEntity, choices))
            }
        }
    }

    /**
     * Later checks overwrite earlier ones, so a header title wins over a modifier choice, which
     * wins over a group, product or category; a row with none of these gets no entry.
     */
    private fun indexViewTypes(list: List<ChangeOrderAdapterItemData>) {
        list.forEachIndexed { index, change ->
            if (change.category != null) {
                viewTypeMap[index] = VIEW_TYPE_PD_MENU_CATEGORY
            }
            if (change.product != null) {
                viewTypeMap[index] = VIEW_TYPE_PD_MENU
            }
            if (change.modifierGroup != null) {
                viewTypeMap[index] = VIEW_TYPE_PD_MENU_CATEGORY
            }
            if (change.modifierChoice != null) {
                viewTypeMap[index] = VIEW_TYPE_PD_OPTION_ITEM
            }
            if (change.headerTitle != null) {
                viewTypeMap[index] = VIEW_TYPE_PD_HEADER
            }
        }
    }

    private fun rebuildWithCallback(callback: () -> Unit) {
        val data = adapterData ?: return
        viewTypeMap.clear()
        // The cast does not copy, so after the first rebuild items is the request's own list;
        // inserts and removals made by expandChildren and collapseChildren land in it, and this
        // step only reindexes view types.
        items = data.changeOrderAdapterItems as MutableList<ChangeOrderAdapterItemData>
        indexViewTypes(items)
        callback.invoke()
    }

    private fun collapseChildren(choice: ModifierChoiceEntityWrapper, position: Int) {
        val adapterData = adapterData ?: return
        val updates = mutableListOf<ChangeOrderAdapterItemData>()
        // Rows cached by an earlier expand are used first; if there are none, matching rows are
        // looked up in items by equality.
        childrenByParentId[choice.modifierChoiceEntity.modifierChoiceUuid]?.let {
            addCachedChildren(choice.modifierChoiceEntity.modifierChoiceUuid, updates)
        } ?: run {
            collectChildren(choice.nestedModifiers, updates)
        }
        if (updates.isEmpty()) {
            return
        }
        updates
            .filter { it.modifierChoice != null }
            .map { adapterData.checkedModifiersSet?.remove(it.modifierChoice!!) }
        items.removeAll(updates)
        childrenByParentId.remove(choice.modifierChoiceEntity.modifierChoiceUuid)
        items[position].shouldHideDivider = false
        // The notifications treat the removed rows as one block right after the parent, the block
        // expandChildren inserted.
        rebuildWithCallback {
            notifyItemChanged(position)
            notifyItemRangeRemoved(position + 1, updates.size)
        }
    }

    /**
     * Depth-first: each cached child is followed by the rows cached under it, and every entry read
     * is taken out of the cache, so each cached block is used once.
     */
    private fun addCachedChildren(parentUuid: String, list: MutableList<ChangeOrderAdapterItemData>) {
        childrenByParentId.remove(parentUuid)?.forEach { child ->
            list.add(child)
            child.modifierChoice?.let { addCachedChildren(it.modifierChoiceEntity.modifierChoiceUuid, list) }
        }
    }

    private fun collectChildren(
        groups: List<ModifierGroupEntityWrapper>,
        list: MutableList<ChangeOrderAdapterItemData>
    ) {
        // Adds the first row equal to each nested group and each choice in order; values with no
        // row in items are skipped, and deeper groups are walked whether or not they were
        // expanded.
        groups.forEach { group ->
            items.firstOrNull { it.modifierGroup == group }.let { list.add(it ?: return@let) }
            group.modifierChoices.forEach { choice ->
                items.firstOrNull { it.modifierChoice == choice }.let { list.add(it ?: return@let) }
                if (choice.nestedModifiers.isNotEmpty()) {
                    collectChildren(choice.nestedModifiers, list)
                }
            }
        }
    }

    private fun expandChildren(
        parentUuid: String,
        modifiers: List<ModifierGroupEntityWrapper>,
        position: Int,
        nestingLevel: Int
    ) {
        // Each nested group row is followed by its choice rows, one level deeper than the parent,
        // and only the last choice of a group keeps its divider.
        val children = mutableListOf<ChangeOrderAdapterItemData>()
        // Example: a parent at nesting level 1 with one nested group of three choices gets four
        // rows at level 2, the group row first, inserted from position + 1.
        modifiers.forEach { group ->
            children.add(ChangeOrderAdapterItemData(modifierGroup = group, nestingLevel = nestingLevel + 1))
            group.modifierChoices.forEachIndexed { index, choice ->
                children.add(
                    ChangeOrderAdapterItemData(
                        modifierChoice = choice,
                        shouldHideDivider = index != group.modifierChoices.size - 1,
                        nestingLevel = nestingLevel + 1
                    )
                )
            }
        }
        if (children.isEmpty()) {
            return
        }
        childrenByParentId[parentUuid] = children
        items.addAll(position + 1, children)
        // The parent's divider stays hidden while its children are shown; collapseChildren turns
        // it back on.
        items[position].shouldHideDivider = true
        rebuildWithCallback {
            notifyItemChanged(position)
            notifyItemRangeInserted(position + 1, children.size)
        }
    }

    companion object {
        private const val VIEW_TYPE_PD_HEADER = 0
        private const val VIEW_TYPE_PD_MENU_CATEGORY = 1
        private const val VIEW_TYPE_PD_MENU = 2
        private const val VIEW_TYPE_PD_OPTION_ITEM = 3
    }

}
