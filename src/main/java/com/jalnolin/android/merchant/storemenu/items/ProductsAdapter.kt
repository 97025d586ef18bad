/*
 * Supplies product rows to a RecyclerView from a list that updateProducts replaces as a whole, or
 * that notifyProductChanged refreshes one row at a time by uuid. Each bind passes the position and
 * the item count so the holder can pick its corner style.
 */
package com.jalnolin.android.merchant.storemenu.items

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.datastore.ProductEntity

/**
 * An adapter for a products list.
 */
class ProductsAdapter(
        productsList: List<ProductEntity>,
        private val listener: StoreMenuItemsFragment.Callbacks?
) : RecyclerView.Adapter<ProductViewHolder>() {

    private var products = productsList

    /** Performs the necessary steps for a single product update. */
    fun notifyProductChanged(updatedItemId: String) {
        val pos = products.indexOfFirst { it -> updatedItemId == it.productUuid }
        // With the payload, RecyclerView still routes to the two-argument onBindViewHolder below,
        // which rebinds the whole row.
        notifyItemChanged(pos, true)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.bind(products[position], position, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        return ProductViewHolder(
                parent.inflate(R.layout.layout_menu_item_row_item), listener)
    }

    /** Notifies that a new products set should be displayed. */
    fun updateProducts(updatedList: List<ProductEntity>) {
        this.products = updatedList
        // A full refresh is needed because every row's corner and divider style depends on the
        // total count.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return products.size
    }
}
