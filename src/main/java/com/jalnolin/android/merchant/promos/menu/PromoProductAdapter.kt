/*
 * Lists one category's products and tells each row whether it starts selected. submitProducts
 * copies both the products and the selected ids into the adapter's own collections, so later
 * changes to the caller's set are not seen until the next submit.
 */
package com.jalnolin.android.merchant.promos.menu

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.datastore.ProductEntity

class PromoProductAdapter(private val products: ArrayList<ProductEntity> = ArrayList<ProductEntity>(),
                          private val listener: ProductSelectionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read only when binding, to set each row's initial state.
     */
    private val selectedIds = LinkedHashSet<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            PromoProductViewHolder(parent.inflate(R.layout.view_promotion_product_item))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PromoProductViewHolder) {
            with(products[position]) {
                // Rows get the listener given to the constructor, which PromoCategoryViewHolder
                // sets to itself.
                holder.bind(this, listener, selectedIds.contains(productUuid))
            }
        }
    }

    fun submitProducts(productList: List<ProductEntity>, selectedProductIds: LinkedHashSet<String>) {
        // An empty list is taken too, so a reused row shows none of the previous products.
        selectedIds.clear()
        selectedIds.addAll(selectedProductIds)

        products.clear()
        products.addAll(productList)
        notifyDataSetChanged()
    }

    override fun getItemCount() = products.size
}
