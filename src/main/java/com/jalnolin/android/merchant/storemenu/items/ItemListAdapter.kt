/*
 * Lists categories as rows with one row marked as selected, the first by default. A row click
 * reports that category's uuid to the callbacks and moves the selection. Each bind passes the
 * holder the selected position and the row count so it can style itself.
 */
package com.jalnolin.android.merchant.storemenu.items

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.datastore.CategoryEntity

class ItemListAdapter(private val listener: StoreMenuItemsFragment.Callbacks?) : RecyclerView.Adapter<ItemViewHolder>() {

    private var items: List<CategoryEntity> = emptyList()
    private var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent.inflate(R.layout.layout_simple_list_row_item)) {
            items.getOrNull(it)?.let { category ->
                listener?.onCategorySelected(category.uuid)
                // The old and new rows are both rebound so they swap styles; with row 0 selected,
                // a click on row 3 rebinds rows 0 and 3.
                val listIndicesToUpdate = intArrayOf(selectedPosition, it)
                selectedPosition = it
                listIndicesToUpdate.forEach { index ->
                    notifyItemChanged(index)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        items.getOrNull(position)?.let { category ->
            holder.bind(selectedPosition, category.name, itemCount)
        }
    }

    fun updateItems(updatedList: List<CategoryEntity>) {
        items = updatedList
        // Selection goes back to the first row without calling onCategorySelected.
        selectedPosition = 0
        notifyDataSetChanged()
    }

}
