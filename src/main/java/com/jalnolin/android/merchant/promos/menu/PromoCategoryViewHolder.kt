/*
 * Shows one category row with a title, a select-all button and a nested product list, and passes
 * product selection changes upward. bind must run before any click, because the click handler and
 * onProductSelectionChanged read the lateinit categoryData and listener. The nested adapter gets
 * this holder as its listener. Each change updates the category's selectedProductIds, refreshes
 * the button label and then goes on to the listener given in bind.
 */
package com.jalnolin.android.merchant.promos.menu

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.BaseViewHolder
import com.jalnolin.android.merchant.datastore.ProductEntity
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton
import kotlinx.android.extensions.LayoutContainer

class PromoCategoryViewHolder(view: View, sharedItemsRecyclerViewPool: RecyclerView.RecycledViewPool) : BaseViewHolder(view), LayoutContainer, ProductSelectionListener {
    private val productAdapter = PromoProductAdapter(listener = this)
    private lateinit var categoryData: PromoCategoryData
    private lateinit var productSelectionListener: ProductSelectionListener

    init {
        with(itemView) {
            with(findViewById<RecyclerView>(ViewIds.productItemsRecyclerView)) {
                val layoutManager = LinearLayoutManager(context)
                setHasFixedSize(true)
                this.layoutManager = layoutManager
                adapter = productAdapter
                // The pool comes from the category adapter and is shared by all category rows.
                setRecycledViewPool(sharedItemsRecyclerViewPool)
            }
            findViewById<ProgressIndicatorButton>(ViewIds.selectAllButton).setOnClickListener {
                // If any product is unselected, every product becomes selected; otherwise all are
                // deselected. Each product is reported, including ones already in that state, and
                // the set-based stores absorb the repeats.
                val isSelected = !categoryData.isAllSelected
                categoryData.productsList.forEach {
                    onProductSelectionChanged(it, isSelected)
                }
                // Resubmitting redraws the product rows, whose buttons do not update themselves
                // when changed from here.
                productAdapter.submitProducts(categoryData.productsList, categoryData.selectedProductIds)
            }
        }
    }

    private fun updateSelectAllButton(isSelected: Boolean) {
        itemView.findViewById<ProgressIndicatorButton>(ViewIds.selectAllButton).text = itemView.context.getString(
                if (isSelected) R.string.mp_btn_deselect_all else R.string.mp_btn_select_all)
    }

    fun bind(categoryData: PromoCategoryData, productSelectionListener: ProductSelectionListener) {
        this.categoryData = categoryData
        this.productSelectionListener = productSelectionListener

        itemView.findViewById<TextView>(ViewIds.categoryTitleTv).text = categoryData.categoryName
        updateSelectAllButton(categoryData.isAllSelected)
        productAdapter.submitProducts(categoryData.productsList, categoryData.selectedProductIds)
    }

    override fun onProductSelectionChanged(product: ProductEntity, selected: Boolean) {
        // Keyed by productUuid; adding an id that is already present changes nothing.
        categoryData.selectedProductIds.apply { if (selected) add(product.productUuid) else remove(product.productUuid) }
        updateSelectAllButton(categoryData.isAllSelected)
        productSelectionListener.onProductSelectionChanged(product, selected)
    }

}
