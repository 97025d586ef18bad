/*
 * Shows one catalog product and lets the user switch to editing its availability or its price.
 * newInstance stores the product in the arguments and onCreate reads it back. onAttach requires
 * the host context to implement Listener, and onViewCreated shows the product summary. Choosing
 * availability or price replaces the summary with an editor and sets isSaving. Edits are forwarded
 * to the host Listener, and onRetry from an editor returns to the summary. Without a product, each
 * of these entry points ends in showError.
 */
package com.jalnolin.android.merchant.storemenu.items

import android.content.Context
import android.os.Bundle
import android.view.View
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.toastShort
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.datastore.ProductEntity
import com.jalnolin.android.merchant.dialog2.AvailabilityView
import com.jalnolin.android.merchant.dialog2.PriceUpdateView
import com.jalnolin.android.merchant.dialog2.UpdateOptionsView
import com.jalnolin.android.merchant.storemenu.StockStatus
import com.jalnolin.android.merchant.storemenu.UpdateItemDialog

class ProductDetailFragment : UpdateItemDialog(), UpdateOptionsView.UpdateOptionsListener,
    AvailabilityView.AvailabilityListener, PriceUpdateView.PriceUpdateListener {


    /**
     * Assigned only in onCreate from the arguments; when the argument is missing it stays null and
     * the entry points go to showError.
     */
    private var product: ProductEntity? = null

    /**
     * Built once and reused, so returning from an editor shows the same view with the product
     * values it was built from.
     */
    private var contentView: UpdateOptionsView? = null
    private var listener: Listener? = null

    /**
     * True while an editor is shown; onRetry uses it to choose between going back to the summary
     * and reporting an error.
     */
    private var isSaving: Boolean = false


    /**
     * Returns null when there is no product; otherwise builds the summary view on the first call
     * and returns the cached one after that.
     */
    private fun buildContentView(): View? {
        if (product != null) {
            if (contentView == null) {
                // See if the backing object (ProductEntity) is null.  If it's not null, then show the UI.  If it is null, then
                // we need to return null from this function.
                val product: ProductEntity? = product
                if (product != null) {
                    val builder = UpdateOptionsView.UpdateOptionsViewBuilder(activity, this)
                    builder.setImageUrl(product.imageUrl)
                    builder.setDescription(product.description)
                    builder.setPriceText(product.markupPrice.currencyString)
                    builder.setAvailability(product.availability.name)
                    contentView = builder.build()
                } else {
                    return null
                }
            }
            return contentView
        } else {
            return null
        }
    }

    /**
     * The toast is optional, but the host Listener is told of the error either way; onRetry
     * outside an editor passes false.
     */
    private fun showError(showToast: Boolean) {
        if (showToast) {
            activity?.let {
                it.toastShort(getString(R.string.error_something_went_wrong))
            }
        }
        listener?.onError()
    }

    private fun showContent() {
        product?.let {
            // Clearing isSaving here makes a later onRetry report an error instead of reopening
            // the summary.
            isSaving = false
            updateHeader(it.name)

            val contentView = buildContentView()

            setItemView(contentView)
        } ?: run {
            showError(true)
        }

    }

    override fun onAvailabilityChanged(newValue: StockStatus, oldValue: StockStatus) {
        product?.let {
            listener?.onProductAvailabilityUpdated(it, newValue)
        }

    }

    override fun onAvailabilityClicked() {
        product?.let {
            isSaving = true
            val title = getString(R.string.literal_item_availability)
            updateHeader(title, null, true)

            val builder = AvailabilityView.AvailabilityViewBuilder(activity, this)
            builder.setState(it.availability)
            setItemView(builder.build())

        } ?: showError(true)
    }

    override fun onPriceUpdateClicked() {
        product?.let {
            isSaving = true

            val title = getString(R.string.jlm_change_item_price)
            updateHeader(title, getString(R.string.jlm_info_price_update_success_manifest), true)

            val builder = PriceUpdateView.PriceUpdateViewBuilder(activity, this)
            builder.setPriceLabel(it.name)
            builder.setOriginalPrice(it.markupPrice)
            builder.setCurrency(it.basePrice)
            builder.setMaxPrice(it.totalPrice)
            setItemView(builder.build())
        } ?: showError(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (product != null) {
            super.onViewCreated(view, savedInstanceState)
            showContent()
        } else {
            showError(true)
        }
    }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        listener = if (ctx is Listener) {
            ctx
        } else {
            throw ClassCastException(ctx.toString() + " must implement " + Listener::class.java.simpleName + " on " + this)
        }
    }

    override fun onRetry() {

        // isSaving is true only after an availability or price editor has opened, so a retry there
        // goes back to the summary; otherwise the error goes to the host without a toast.
        if (isSaving) {
            showContent()
        } else {
            showError(false)
        }
    }

    override fun onPriceUpdated(newValue: CurrencyPrice, oldValue: CurrencyPrice) {
        product?.let {
            listener?.onProductPriceUpdated(it, newValue)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the same key that newInstance writes; if the key is absent, product stays null.
        arguments?.getParcelable<ProductEntity>("KEY_CATALOG_PRODUCT")  ?.let {
                product = it
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface Listener {
        fun onProductAvailabilityUpdated(product: ProductEntity, newValue: StockStatus)
        fun onProductPriceUpdated(product: ProductEntity, newValue: CurrencyPrice)
        fun onError()
    }

    companion object {
        private val TAG = ProductDetailFragment::class.java.name ?: ""

        val tag: String
            get() = TAG

        /**
         * Stores the product under the key that onCreate reads.
         */
        fun newInstance(product: ProductEntity): ProductDetailFragment {
            val fragment = ProductDetailFragment()
            val args = Bundle()
            args.putParcelable("KEY_CATALOG_PRODUCT", product)
            fragment.arguments = args
            return fragment
        }
    }
}
