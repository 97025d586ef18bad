/*
 * Lays out categories as a header row followed by either one loading placeholder or one row per
 * category. submitCategories sets the loading flag and the contents, and getItemViewType and
 * getItemCount both read that flag, so position 0 is always the header and category rows start at
 * position 1. Every category row gets the same listener and a shared view pool for its nested
 * product list.
 */
package com.jalnolin.android.merchant.promos.menu

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.view.EmptyViewHolder

class PromoCategoryAdapter(private val categories: ArrayList<PromoCategoryData> = ArrayList<PromoCategoryData>(),
                           private val listener: ProductSelectionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Handed to every category row, so their nested product lists can reuse each other's product
     * views.
     */
    private val sharedViewPool = RecyclerView.RecycledViewPool()
    private var loading = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADER -> EmptyViewHolder(parent.inflate(R.layout.view_promotion_category_header))
            VIEW_TYPE_LOADING -> EmptyViewHolder(parent.inflate(R.layout.layout_promotion_loading_placeholder))
            else -> PromoCategoryViewHolder(parent.inflate(R.layout.view_promotion_category_item), sharedViewPool)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PromoCategoryViewHolder) {
            // Shifted by one for the header: position 1 binds categories[0].
            holder.bind(categories[position - 1], listener)
        }
    }

    fun submitCategories(categoryList: List<PromoCategoryData>) {
        // An empty list brings back the loading placeholder but keeps the old categories stored,
        // since they are only replaced when the new list has items.
        loading = categoryList.isEmpty()
        if (!categoryList.isNullOrEmpty()) {
            categories.clear()
            categories.addAll(categoryList)
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> VIEW_TYPE_HEADER
            else -> if (loading) VIEW_TYPE_LOADING else VIEW_TYPE_NORMAL
        }
    }

    override fun getItemCount(): Int {
        // Loading gives 2 rows (header and placeholder); three loaded categories give 4.
        return (if (loading) 1 else categories.size) + 1
    }
}

private const val VIEW_TYPE_NORMAL = 0
private const val VIEW_TYPE_LOADING = 1
private const val VIEW_TYPE_HEADER = 2
