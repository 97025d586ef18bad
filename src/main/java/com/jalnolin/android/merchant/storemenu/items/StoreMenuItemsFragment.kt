package com.jalnolin.android.merchant.storemenu.items

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.base.BaseFragment
import com.jalnolin.android.merchant.datastore.CategoryEntity
import com.jalnolin.android.merchant.datastore.ProductEntity
import com.jalnolin.android.merchant.storemenu.ColorChangeItemAnimator

/**
 * A fragment for displaying categories and products.
 */
class StoreMenuItemsFragment : BaseFragment() {

    /** An instance of the callbacks. */
    private var listener: Callbacks? = null

    /**
     * Both adapters read the listener once, on first use. If that happens before onAttach, the
     * adapter keeps a null listener and row clicks reach no host.
     */
    private val productsAdapter by lazy { ProductsAdapter(ArrayList(), listener) }

    private val categoriesAdapter by lazy { ItemListAdapter(listener) }

    private fun setupRecyclerViews() {
        // Setting up the categories' list view
        view?.findViewById<RecyclerView>(ViewIds.categoriesRecyclerView)?.let {
            val adapter = categoriesAdapter
            it.apply {
                val linearLayoutManager = LinearLayoutManager(context)
                // A fixed size lets RecyclerView skip re-measuring itself when item contents
                // change.
                setHasFixedSize(true)
                layoutManager = linearLayoutManager
                this.adapter = adapter
            }
        }

        view?.findViewById<RecyclerView>(ViewIds.productsRecyclerView)?.let {
            val adapter = productsAdapter
            it.apply {
                val linearLayoutManager = LinearLayoutManager(context)
                setHasFixedSize(true)
                layoutManager = linearLayoutManager
                this.adapter = adapter
                itemAnimator = ColorChangeItemAnimator(context)
            }
        }
    }

    private fun notifyCategorySelected(categoryUuid: String) {
        listener?.onCategorySelected(categoryUuid)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // With a null container no view is inflated and null is returned, which is why
        // setupRecyclerViews reaches the view through safe calls.
        return container?.inflate(R.layout.fragment_store_menu_items)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerViews()
    }

    /** Updates the adapter list to reflect the updated product. */
    fun updateProduct(product: ProductEntity) {
        productsAdapter.notifyProductChanged(product.productUuid)
    }

    /** Updates the adapter list to reflect a new category set. */
    fun setCategories(categories: List<CategoryEntity>): List<CategoryEntity> {
        categoriesAdapter.updateItems(categories)
        // An empty list leaves the selection unchanged. Otherwise the first category, the row the
        // adapter marks as selected, is reported: for [A, B, C] the host receives A's uuid.
        if (categories.isNotEmpty()) {
            notifyCategorySelected(categories.first().uuid)
        }
        // The same list is returned so callers can chain on it.
        return categories
    }

    /** Updates the adapter list to reflect a new products set. */
    fun setProducts(data: List<ProductEntity>) {
        productsAdapter.updateProducts(data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host context must implement Callbacks. A failed cast is rethrown with a message
            // naming both the host and this fragment.
            listener = context as Callbacks
        } catch (e: ClassCastException) {
            throw ClassCastException(
                    "$context must implement ${Callbacks::class.java.simpleName} on $this")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /** Callbacks for a click on a products and categories lists. */
    interface Callbacks {
        /** Called when a product is clicked. */
        fun onProductClicked(product: ProductEntity)

        /** Called when a category is selected. */
        fun onCategorySelected(categoryUuid: String)
    }

    companion object {
        /** The tag identifying this fragment. */
        val TAG: String = StoreMenuItemsFragment::class.java.name ?: ""

        /** Creates a new instance of the [StoreMenuItemsFragment]. */
        fun newInstance() = StoreMenuItemsFragment()
    }
}
