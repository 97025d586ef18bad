/*
 * Lets the user pick products across categories and hands the picks to the hosting Context. The
 * host must implement EventsListener, which onAttach checks. showCategories feeds the category
 * adapter, which exists only after onViewCreated has run setupViews. Selection changes travel from
 * product rows through category rows into onProductSelectionChanged. That method keeps
 * selectedProducts up to date and enables the forward button only while the set is non-empty. Back
 * clears the selection before telling the host; forward sends a list copy of it.
 */
package com.jalnolin.android.merchant.promos.menu

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.base.BaseFragment
import com.jalnolin.android.merchant.datastore.ProductEntity
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class PromoSelectFragment : BaseFragment(), ProductSelectionListener {
    private lateinit var eventsListener: EventsListener
    private lateinit var categoryAdapter: PromoCategoryAdapter
    /**
     * Keeps insertion order, so the forward list follows the order products were picked;
     * membership depends on ProductEntity equality.
     */
    private val selectedProducts = LinkedHashSet<ProductEntity>()

    interface EventsListener {
        fun onSelectItemsBackClicked()
        fun onForwardClicked(products: List<ProductEntity>)
    }

    companion object {
        fun getTag() : String { return TAG }
        private val TAG = PromoSelectFragment::class.java.name ?: ""

        fun newInstance(): PromoSelectFragment {
            return PromoSelectFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns null when there is no container.
        return container?.inflate(R.layout.fragment_promotion_create_item_select)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // set up views
        setupViews()

        // enable forward button only when products are selected
        with(requireView().findViewById<ProgressIndicatorButton>(ViewIds.forwardButton)) {
            // selectedProducts is a fragment field, so it can already hold picks when the view is
            // created again.
            isEnabled = selectedProducts.isNotEmpty()
        }
    }

    private fun setupViews() {
        // set up adapter
        categoryAdapter = PromoCategoryAdapter(listener = this)

        // set up recycler view
        with(requireView().findViewById<RecyclerView>(ViewIds.categoryItemsRecyclerView)) {
            val layoutManager = LinearLayoutManager(this@PromoSelectFragment.context)
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            adapter = categoryAdapter
        }

        // set up back button
        requireView().findViewById<ProgressIndicatorButton>(ViewIds.backButton).setOnClickListener {
            // Cleared before the host is told, so the selection is already empty when the host
            // reacts.
            selectedProducts.clear()
            eventsListener.onSelectItemsBackClicked()
        }

        // set up forward button
        requireView().findViewById<ProgressIndicatorButton>(ViewIds.forwardButton).setOnClickListener {
            // toList copies, so later selection changes do not alter the list the host received.
            eventsListener.onForwardClicked(selectedProducts.toList())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onProductSelectionChanged(product: ProductEntity, selected: Boolean) {
        Log.d(TAG, "Product selection change: $product, selected: $selected")
        if (selected) {
            selectedProducts.add(product)
        }
        else {
            selectedProducts.remove(product)
        }

        // requireView throws if it is called while no view exists.
        requireView().findViewById<ProgressIndicatorButton>(ViewIds.forwardButton).isEnabled = selectedProducts.isNotEmpty()
    }

    fun showCategories(categoryList: List<PromoCategoryData>) {
        Log.d(TAG, "Received category list of size ${categoryList.size}")
        // An empty list shows the loading placeholder again.
        categoryAdapter.submitCategories(categoryList)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            eventsListener = context as EventsListener
        }
        catch (eventsListenerException: ClassCastException) {
            // Rethrown with the host and the required interface named in the message.
            throw ClassCastException(context.toString() + " must implement "
                    + PromoSelectFragment.EventsListener::class.java.simpleName + " on " + this)
        }
    }

}
