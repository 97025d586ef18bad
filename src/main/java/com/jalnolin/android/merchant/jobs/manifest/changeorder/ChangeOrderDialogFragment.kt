/*
 * Runs a multi-step change-order dialog. onCreate reads the starting view state, product uuid and
 * preselected modifier uuids from the arguments built by newInstance, seeds a ChangeOrderState,
 * and dismisses when no usable state results. onViewCreated subscribes to the changeOrderViewModel
 * of the activity-scoped JobListViewModel. showStateView then builds a ChangeOrderView for the
 * current state, swaps it into the container and asks the view model for list or modifier data,
 * and observeSelection hands the results to bindAdapterData, which routes them to the view for
 * that state. Item clicks push the next state and show it, while back actions pop the view stack
 * and the state stack together; dialogHeight survives recreation through the saved bundle and is
 * applied in onStart.
 */
package com.jalnolin.android.merchant.jobs.manifest.changeorder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProviders
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.DialogWindowBase
import com.jalnolin.android.merchant.jobs.OrderItemTemplate
import com.jalnolin.android.merchant.jobs.list.JobListViewModel
import com.jalnolin.android.merchant.jobs.manifest.changeorder.viewholder.ChangeOrderAdapterItemData
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.EventObserver
import com.jalnolin.android.merchant.util.extensions.dismissDialog

class ChangeOrderDialogFragment : DialogWindowBase(), ChangeOrderView.ChangeOrderListener {

    /**
     * Scoped to the hosting activity, so this dialog shares changeOrderViewModel with that
     * activity; reading it while not attached throws.
     */
    private val viewModel: JobListViewModel by lazy {
        activity?.run {
            ViewModelProviders.of(this).get(JobListViewModel::class.java)
        } ?: throw RuntimeException("Invalid Activity in ViewModel Instantiation")
    }

    /**
     * Filled in onCreate before any view exists, so showStateView and the view listeners can read
     * currentViewState.
     */
    private val changeOrderState = ChangeOrderState()

    /**
     * Each is set by its create method so bindAdapterData can reach the view shown for that kind
     * of state; creating another view of the same kind replaces the reference.
     */
    private var addItemView: ChangeOrderView? = null
    private var modifiersView: ChangeOrderView? = null
    private var confirmView: ChangeOrderView? = null

    /**
     * Set after a product without modifier groups collapses the window; popViewState checks it to
     * expand again and reset the height.
     */
    private var dismissPending = false
    /**
     * Restored in onCreate and applied to the window in onStart; bindAdapterData and onItemClick
     * only store new values here.
     */
    private var dialogHeight: Int = LayoutParams.MATCH_PARENT

    companion object {
        val tag: String
            get() = TAG

        /**
         * Falls back to an empty string if the class name is null.
         */
        private val TAG = ChangeOrderDialogFragment::class.java.name ?: ""

        /**
         * The keys must match those read in onCreate; the state is stored by enum name and read
         * back with valueOf.
         */
        fun newInstance(changeOrderDialogViewState: ChangeOrderViewState, productUuid: String?, selectedModifierUuids: List<String>?): ChangeOrderDialogFragment {
            val fragment = ChangeOrderDialogFragment()
            val bundle = Bundle()

            bundle.putString("change_order_dialog_type", changeOrderDialogViewState.name)
            bundle.putString("product_uuid", productUuid)
            bundle.putStringArray("selected_modifier_uuids", selectedModifierUuids?.toTypedArray())

            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getSelectedViewState(): ChangeOrderViewState {
        return changeOrderState.currentViewState
    }

    /**
     * Back action from a ChangeOrderView: steps back one state, or closes the dialog when none
     * remains.
     */
    override fun onAction() {
        popViewState()
    }

    /**
     * The observer is registered before showStateView issues its first load, so the result of that
     * request reaches bindAdapterData.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupWindow()

        observeSelection()

        showStateView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.dialog_change_order, container, false)
    }

    /**
     * Only the height is saved; the state stack is rebuilt from the arguments, so a recreated
     * dialog starts again at its initial state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("current_dialog_height", dialogHeight)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()

        changeWindowLayout(height = dialogHeight)
    }

    /**
     * Forwards the chosen template to the shared change-order view model.
     */
    override fun onChangeOrderClick(v: OrderItemTemplate) {
        v?.let {
            viewModel.changeOrderViewModel.postOrderItemTemplate(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A recreated dialog keeps its last height, and a fresh one starts at MATCH_PARENT.
        dialogHeight = if (savedInstanceState != null) savedInstanceState.getInt("current_dialog_height") else LayoutParams.MATCH_PARENT

        changeOrderState.productUuid = arguments?.getString("product_uuid")
        changeOrderState.selectedModifierUuids = arguments?.getStringArray("selected_modifier_uuids")?.toSet()

        // A missing type dismisses at once; a name that is not an enum constant makes valueOf
        // throw.
        arguments?.getString("change_order_dialog_type")?.let {
            changeOrderState.pushViewState(ChangeOrderViewState.valueOf(it))
        } ?: dismissDialog(this)

        // With nothing pushed, currentViewState reports UNSUPPORTED, so an explicit UNSUPPORTED
        // argument is also dismissed here.
        if (changeOrderState.isUnsupported()) {
            dismissDialog(this)
        }
    }

    /**
     * Item-selection states show the add-item view and load the product list with a title.
     * Modifier and confirm states show their view and request data for
     * changeOrderState.productUuid. If there is no context, no view is built and the dialog is
     * dismissed.
     */
    private fun showStateView() {
        when (changeOrderState.currentViewState) {
            ChangeOrderViewState.SELECTION_REPLACE_ITEM, ChangeOrderViewState.SELECTION_ADD_ITEM -> {
                createAddItemView()?.let {
                    replaceContainerView(it)
                } ?: dismissDialog(this)

                viewModel.changeOrderViewModel.loadChangeOrderList(changeOrderState.currentViewState, getSelectionTitle())
            }
            ChangeOrderViewState.SELECTION_REPLACE_MODIFIERS, ChangeOrderViewState.SELECTION_ADD_MODIFIERS, ChangeOrderViewState.SELECTION_MODIFY_ITEM -> {
                createModifiersView()?.let {
                    replaceContainerView(it)
                } ?: dismissDialog(this)

                requestModifierData()
            }
            ChangeOrderViewState.CONFIRM_REPLACE_ITEM, ChangeOrderViewState.CONFIRM_ADD_ITEM -> {
                createConfirmView()?.let {
                    replaceContainerView(it)
                } ?: dismissDialog(this)

                requestModifierData()
            }
            ChangeOrderViewState.COMPLETED, ChangeOrderViewState.UNSUPPORTED -> dismissDialog(this)
        }
    }

    /**
     * A SUCCESS event that carries data is bound to the views, an ERROR closes the dialog, and any
     * other status is ignored.
     */
    private fun observeSelection() {
        viewModel.changeOrderViewModel.changeOrderData.observe(viewLifecycleOwner,
                EventObserver { result ->
                    when (result.status) {
                        Result.Status.SUCCESS -> {
                            result.data?.let { dataRequest ->
                                bindAdapterData(dataRequest)
                            }
                        }
                        Result.Status.ERROR -> {
                            dismissDialog(this)
                        }
                    }
                })

    }

    /**
     * Only the two item-selection states have a title; every other state passes null.
     */
    private fun getSelectionTitle(): String? {
        return when (changeOrderState.currentViewState) {
            ChangeOrderViewState.SELECTION_ADD_ITEM -> resources.getString(R.string.select_an_item_title)
            ChangeOrderViewState.SELECTION_REPLACE_ITEM -> resources.getString(R.string.select_replacement_item_title)
            else -> null
        }
    }

    /**
     * Does nothing when productUuid is null; otherwise it returns the result of the view model
     * call.
     */
    private fun requestModifierData() = changeOrderState
            .productUuid?.let {
                viewModel.changeOrderViewModel.onProductSelected(
                        productUuid = it,
                        viewState = changeOrderState.currentViewState,
                        selectedItemIds = changeOrderState.selectedModifierUuids,
                        title = getSelectionTitle())
            }

    /**
     * Routes by the state carried in the request, not the current one, so a result goes to the
     * view of the state that asked for it. For example, a product whose productModifierGroupUuids
     * list is empty gives WRAP_CONTENT, while a null or non-empty list gives MATCH_PARENT.
     */
    private fun bindAdapterData(request: OrderViewTypeChangeDataRequest) {
        when (request.viewState) {
            ChangeOrderViewState.SELECTION_ADD_ITEM, ChangeOrderViewState.SELECTION_REPLACE_ITEM -> {
                dialogHeight = LayoutParams.MATCH_PARENT
                addItemView?.setAdapterData(request)
            }
            ChangeOrderViewState.SELECTION_ADD_MODIFIERS, ChangeOrderViewState.SELECTION_MODIFY_ITEM, ChangeOrderViewState.SELECTION_REPLACE_MODIFIERS -> {
                dialogHeight = if (request.currentlyModifiedProduct?.productEntity?.productModifierGroupUuids?.isEmpty() == true) {
                    LayoutParams.WRAP_CONTENT
                } else {
                    LayoutParams.MATCH_PARENT
                }

                modifiersView?.setAdapterData(request)
            }
            ChangeOrderViewState.CONFIRM_ADD_ITEM, ChangeOrderViewState.CONFIRM_REPLACE_ITEM -> {
                confirmView?.setAdapterData(request)
            }
            ChangeOrderViewState.COMPLETED, ChangeOrderViewState.UNSUPPORTED -> dismissDialog(this)
        }
    }

    /**
     * Clicks without a product entity are ignored. In SELECTION_ADD_ITEM, a product with an empty
     * modifier group list pushes CONFIRM_ADD_ITEM, collapses the window, and when that ends shows
     * the confirm view with a WRAP_CONTENT height. A product with modifier groups instead pushes
     * SELECTION_ADD_MODIFIERS and shows it at once.
     */
    override fun onItemClick(changeOrderAdapterItem: ChangeOrderAdapterItemData) {
        changeOrderAdapterItem.product?.productEntity?.let {
            changeOrderState.pushNextState(it)
            // Set after pushing, so the next view's requestModifierData asks for this product.
            changeOrderState.productUuid = it.productUuid

            if (it.productModifierGroupUuids?.isEmpty() == true) {
                collapseDialogWindow(onEnd = {
                    dismissPending = true
                    showStateView()
                    dialogHeight = LayoutParams.WRAP_CONTENT
                })
            } else {
                showStateView()
            }
        }
    }

    /**
     * Returns null when not attached to a context; the nav icon appears only for the first view,
     * while viewStack is still empty.
     */
    private fun createAddItemView() = context?.let {
        ChangeOrderView(it).apply {
            addItemView = this
            bind(listener = this@ChangeOrderDialogFragment,
                    isShowingNavIcon = viewStack.isEmpty())
        }
    }

    private fun createConfirmView() = context?.let {
        ChangeOrderView(it).apply {
            confirmView = this
            bind(this@ChangeOrderDialogFragment,
                    viewStack.isEmpty(),
                    true)
        }
    }

    private fun createModifiersView() = context?.let {
        ChangeOrderView(it).apply {
            modifiersView = this
            bind(this@ChangeOrderDialogFragment,
                    viewStack.isEmpty(),
                    true)
        }
    }

    /**
     * Clears the container so it holds only the given view.
     */
    private fun replaceContainerContent(viewToAdd: View): FrameLayout =
            requireView().findViewById<FrameLayout>(ViewIds.changeOrderViewContainer).apply {
                removeAllViews()
                addView(viewToAdd)
            }

    /**
     * restore=true is the back path: if dialogExpanded is set, the view is swapped without a slide
     * and the flag is cleared, otherwise it slides with true. On the forward path the first view
     * is placed directly and later ones slide with false. The view is pushed only if it is not
     * already on top.
     */
    override fun replaceContainerView(viewToAdd: View, restore: Boolean) {
        if (restore) {
            if (dialogExpanded) {
                replaceContainerContent(viewToAdd)
                dialogExpanded = false
            } else {
                requireView().findViewById<FrameLayout>(ViewIds.changeOrderViewContainer).let { container ->
                    slideContainer(container, true) {
                        replaceContainerContent(viewToAdd)
                    }
                }
            }
        } else {
            if (viewStack.isEmpty()) {
                replaceContainerContent(viewToAdd)
            } else {
                requireView().findViewById<FrameLayout>(ViewIds.changeOrderViewContainer).let { container ->
                    slideContainer(container, false) {
                        replaceContainerContent(viewToAdd)
                    }
                }
            }

            if (viewStack.isEmpty() || viewStack.peek() != viewToAdd)
                viewStack.push(viewToAdd)
        }
    }

    /**
     * If popping leaves the stack empty the dialog closes; otherwise the previous view is shown
     * again through the restore path, which does not push it again.
     */
    private fun popViewState() {
        viewStack.pop()

        // Undoes the collapse that onItemClick started for a product without modifier groups.
        if (dismissPending) {
            expandDialogWindow()
            dismissPending = false
            dialogHeight = LayoutParams.MATCH_PARENT
        }

        changeOrderState.popViewState()

        if (viewStack.isEmpty()) {
            dismissDialog(this)
        } else {
            val viewToAdd = viewStack.peek()
            replaceContainerView(viewToAdd, true)
        }
    }
}
