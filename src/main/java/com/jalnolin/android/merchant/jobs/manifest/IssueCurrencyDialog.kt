/*
 * Shows a dialog for a price issue on one order line, either a menu item or a modifier option, and
 * fills it with a PriceChangeView once the matching catalog record arrives. newInstance stores the
 * inputs in fields, onAttach takes the listener from the parent fragment, and onViewCreated
 * dismisses unless all of them are present. setupObservers subscribes to the activity-scoped
 * StoreMenuViewModel and then starts one load. Each successful result becomes a
 * PriceIssueTypeV2RequestData, which setupDialogContent renders. An error, an empty result or a
 * missing input dismisses the dialog.
 */
package com.jalnolin.android.merchant.jobs.manifest

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.base.BaseDialogFragment
import com.jalnolin.android.merchant.jobs.manifest.issues.OrderItemMetadata
import com.jalnolin.android.merchant.service.model.issue.IssueTypeResponse
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.storemenu.StoreMenuViewModel
import com.jalnolin.android.merchant.util.EventObserver
import com.jalnolin.android.merchant.util.extensions.setFragmentWindowSize
import com.jalnolin.android.merchant.util.extensions.showOrHide

class IssueCurrencyDialog : BaseDialogFragment() {

    /**
     * Scoped to the hosting activity, so the dialog shares one StoreMenuViewModel instance with
     * other fragments of that activity. It is first read in setupObservers, and it throws if the
     * fragment has no activity at that point.
     */
    private val storeMenuViewModel by lazy {
        activity?.let {
            ViewModelProviders.of(it).get(StoreMenuViewModel::class.java)
        }
                ?: throw RuntimeException("Invalid Activity in ViewModel Instantiation")
    }

    /**
     * Set in onAttach from the parent fragment. It receives the cancel from the close icon and is
     * passed on to PriceChangeView.
     */
    private lateinit var listener: PriceChangeView.PriceChangeListener
    private lateinit var orderItemMetadata: OrderItemMetadata
    private lateinit var issueTypeResponse: IssueTypeResponse
    private lateinit var currencyType: String
    /**
     * Chooses the load path: true builds the record from the order line itself using currencyType,
     * and false fetches the catalog record by its id.
     */
    private var isAdjustPrice: Boolean = false

    private lateinit var viewContent: PriceChangeView

    companion object {
        val TAG = IssueCurrencyDialog::class.java.getName() ?: ""

        /**
         * Inputs go into plain fields rather than fragment arguments. An instance created any
         * other way, such as when the system recreates the fragment, reaches onViewCreated without
         * them and is dismissed there.
         */
        fun newInstance(metadata: OrderItemMetadata, response: IssueTypeResponse,
                        currType: String, adjustPrice: Boolean): IssueCurrencyDialog {
            return IssueCurrencyDialog().apply {
                this.orderItemMetadata = metadata
                this.issueTypeResponse = response
                this.currencyType = currType
                this.isAdjustPrice = adjustPrice
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_menu_object_update_v2, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Make cancelable.
        setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onAttach runs before this. An unset listener here therefore means the dialog had no
        // parent fragment.
        if (context == null || !::listener.isInitialized
                || !::orderItemMetadata.isInitialized || !::issueTypeResponse.isInitialized
                || !::currencyType.isInitialized) {
            // Crash Reporting
            CrashReporter.log(Log.WARN, TAG, "missing initialized values on IssueCurrencyDialogV2")
            dismiss()
            return
        }

        setupWindow()

        // The close icon dismisses first and then tells the listener the issue was cancelled.
        requireView().findViewById<ImageView>(R.id.dialogCloseBack).apply {
            setImageResource(R.drawable.ic_close)
            setOnClickListener {
                dismiss()
                listener.onCancel()
            }
        }
        setupObservers()
    }

    /**
     * Uses a fixed width from the medium modal dimension and the full window height.
     */
    override fun resizeDialog(view: View) {
        setFragmentWindowSize(
                sizeX = resources.getDimensionPixelSize(R.dimen.modal_medium_horizontal_fixed_width),
                sizeY = WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a parent fragment can act as the listener. If the dialog is hosted directly by an
        // activity, the listener stays unset and the dialog dismisses at once.
        val callback = parentFragment
        if (callback != null) {
            try {
                // A parent of the wrong type fails fast, with a message naming both the parent and
                // this dialog.
                listener = callback as PriceChangeView.PriceChangeListener
            } catch (e: ClassCastException) {
                throw ClassCastException(callback.toString()
                        + " must implement " + PriceChangeView.PriceChangeListener::class.java.getSimpleName()
                        + " on " + this)
            }

        } else {
            dismiss()
        }
    }

    private fun setupObservers() {
        // Both observers are registered before the load call below, so whichever LiveData the load
        // fills is already being watched. They are tied to viewLifecycleOwner and stop with the
        // view.
        storeMenuViewModel.let { viewModel ->
            viewModel.getProductLiveData().observe(viewLifecycleOwner, EventObserver { result ->
                when (result.status) {
                    Result.Status.SUCCESS -> {
                        val menuProduct = result.data
                        if (menuProduct != null) {
                            // Pairs the catalog product's base and total prices with the base
                            // price and name on the shared order item, so the view can compare
                            // them.
                            val priceChangeModel = PriceIssueTypeV2RequestData(
                                    this.orderItemMetadata,
                                    this.issueTypeResponse,
                                    menuProduct.basePrice,
                                    menuProduct.totalPrice,
                                    this.orderItemMetadata.sharedOrderItemMetadata.orderItem?.basePrice,
                                    this.orderItemMetadata.sharedOrderItemMetadata.orderItem?.name,
                                    this.currencyType)

                            // setupDialogContent yields null only when the fragment has no
                            // context. In that case the dialog closes instead of staying empty.
                            setupDialogContent(priceChangeModel) ?: this@IssueCurrencyDialog.dismiss()

                        } else {
                            this@IssueCurrencyDialog.dismiss()
                        }
                    }
                    else -> this@IssueCurrencyDialog.dismiss() // Error or empty state: dismiss dialog
                }
            })
            viewModel.getModifierChoiceLiveData().observe(viewLifecycleOwner, EventObserver { result ->
                when (result.status) {
                    Result.Status.SUCCESS -> {
                        val modifierChoice = result.data

                        if (modifierChoice != null) {
                            // Same as the product case, except the current price and name come
                            // from the adapter item's option.
                            val priceChangeModel = PriceIssueTypeV2RequestData(
                                    this.orderItemMetadata,
                                    this.issueTypeResponse,
                                    modifierChoice.basePrice,
                                    modifierChoice.totalPrice,
                                    this.orderItemMetadata.adapterItem.option?.price,
                                    this.orderItemMetadata.adapterItem.option?.name,
                                    this.currencyType)

                            setupDialogContent(priceChangeModel) ?: this@IssueCurrencyDialog.dismiss()
                        } else {
                            this@IssueCurrencyDialog.dismiss()
                        }
                    }
                    else -> this@IssueCurrencyDialog.dismiss() // Error or empty state: dismiss dialog
                }
            })

            // An order item takes precedence over an option when both are set.
            if (orderItemMetadata.adapterItem.orderItem != null) {
                if (isAdjustPrice) {
                    // Read again into a local so the compiler can smart-cast it. The dismiss below
                    // runs only if the value changed since the outer check.
                    val orderItem = orderItemMetadata.adapterItem.orderItem
                    if (orderItem != null) {
                        // Adjust-price mode builds the product from the order line in the given
                        // currency.
                        viewModel.loadOrderItemProduct(orderItem, currencyType)
                    } else {
                        //No Order Item Available. Dismiss.
                        dismiss()
                    }
                } else {
                    // Otherwise the product is fetched by its catalog id. When that id is null,
                    // nothing is loaded.
                    val knapsackProductUuid = orderItemMetadata.sharedOrderItemMetadata.orderItem?.knapsackProductUuid

                    if (knapsackProductUuid != null) {
                        viewModel.loadProduct(knapsackProductUuid)
                    }
                }
            } else if (orderItemMetadata.adapterItem.option != null) {
                if (isAdjustPrice) {
                    val option = orderItemMetadata.adapterItem.option
                    if (option != null) {
                        viewModel.loadModifierChoiceFromOption(option, currencyType)
                    } else {
                        //No Order Item Available. Dismiss.
                        dismiss()
                    }
                } else {
                    // The modifier choice id comes from the shared metadata, not from the adapter
                    // item.
                    val modifierChoiceUuid = orderItemMetadata.sharedOrderItemMetadata.optionUuid
                    if (modifierChoiceUuid != null) {
                        viewModel.loadModifierChoice(modifierChoiceUuid)
                    }
                }
            } else {
                //No Order Item Available. Dismiss.
                dismiss()
            }
        }
    }

    /**
     * Returns Unit once the content is in place, or null when the fragment has no context. Callers
     * use the null result to dismiss.
     */
    private fun setupDialogContent(f: PriceIssueTypeV2RequestData): Unit? = context?.let { ctx ->
        val priceChangeView = PriceChangeView(ctx, listener = listener, data = f)
        priceChangeView.apply {
            initialize()
            priceChangeType
            // The title and subtitle belong to the dialog layout, outside PriceChangeView, so they
            // are set here from the issue text and the view's subtitle.
            requireView().findViewById<TextView>(R.id.dialogTitle).apply {
                text = issueTypeResponse.text
            }

            val subTitleText = subtitleText
            // The subtitle row is hidden when the view has no subtitle.
            requireView().findViewById<TextView>(R.id.dialogSubtitle).showOrHide(subTitleText != null)
            requireView().findViewById<TextView>(R.id.dialogSubtitle).text = subTitleText
        }
        viewContent = priceChangeView

        //Apply The issue type content
        requireView().findViewById<FrameLayout>(R.id.updateItemViewContainer).run {
            // Clearing the container first keeps a later emission from stacking a second view
            // beside the first.
            removeAllViews()
            addView(viewContent)
        }
    }
}
