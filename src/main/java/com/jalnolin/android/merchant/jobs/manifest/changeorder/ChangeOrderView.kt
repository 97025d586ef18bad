/*
 * Shows the change-order screen: a list fed by ChangeOrderAdapter, a top-left nav button and an
 * action button whose label follows the listener's selected view state. Callers call bind first,
 * then push list data with setAdapterData. Checkbox changes in the adapter come back to enable or
 * disable the button, and taps go out through ChangeOrderListener, which is read at event time, so
 * events before bind do nothing.
 */
package com.jalnolin.android.merchant.jobs.manifest.changeorder

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.ActionCallback
import com.jalnolin.android.merchant.base.NavButtonLayout
import com.jalnolin.android.merchant.jobs.OrderItemTemplate
import com.jalnolin.android.merchant.jobs.manifest.changeorder.viewholder.ChangeOrderAdapter
import com.jalnolin.android.merchant.jobs.manifest.changeorder.viewholder.ChangeOrderAdapterItemData
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.util.extensions.setButtonStyleByName
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.view.ButtonStyle
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class ChangeOrderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : NavButtonLayout(context, attrs, defStyleAttr) {

    /**
     * Null until bind; every callback reaches it through a safe call, so events arriving earlier
     * are dropped.
     */
    private var listener: ChangeOrderListener? = null

    /**
     * Menu taps are forwarded to the listener, while modifier checkbox changes only re-evaluate
     * the action button.
     */
    private val adapter = ChangeOrderAdapter(
        onMenuItemSelected = { listener?.onItemClick(it) },
        onModifierCheckedChange = { updateButtonEnabled(it) }
    )

    init {
        inflate(R.layout.layout_change_order, true)
    }

    /**
     * The listener is stored first because bindButton asks it for the selected view state to
     * choose the button label.
     */
    fun bind(listener: ChangeOrderListener, isShowingNavIcon: Boolean, showButton: Boolean = false) {
        this.listener = listener
        val navButton = findViewById<ImageView>(ViewIds.topLeftNavButton)
        setNavIcon(navButton, isShowingNavIcon)
        setupRecyclerView()
        bindButton(showButton)
    }

    /**
     * The nav click is wired on attach rather than in bind; it reads the listener only when
     * tapped, so a tap before bind does nothing.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setupNavigationClick()
    }

    fun setAdapterData(data: OrderViewTypeChangeDataRequest) {
        adapter.setAdapterData(data)
    }

    /**
     * The button is enabled only while the request reports every required modifier as chosen.
     */
    private fun updateButtonEnabled(changeOrderRequest: OrderViewTypeChangeDataRequest) {
        findViewById<ProgressIndicatorButton>(ViewIds.changeOrderButton).isEnabled = changeOrderRequest.hasAllRequiredModifiers()
    }

    private fun setupNavigationClick() {
        findViewById<ImageView>(ViewIds.topLeftNavButton).setOnClickListener {
            listener?.onAction()
        }
    }

    /**
     * Returns null for states not listed here, such as SELECTION_ADD_ITEM, and bindButton then
     * leaves the button's existing text.
     */
    private fun getButtonLabel(viewState: ChangeOrderViewState) : String? {
        return context.run {
            when(viewState) {
                ChangeOrderViewState.SELECTION_MODIFY_ITEM -> getString(R.string.literal_update_item)
                ChangeOrderViewState.SELECTION_REPLACE_MODIFIERS,
                ChangeOrderViewState.CONFIRM_REPLACE_ITEM-> getString(R.string.literal_replace_item)
                ChangeOrderViewState.SELECTION_ADD_MODIFIERS,
                ChangeOrderViewState.CONFIRM_ADD_ITEM-> getString(R.string.literal_add_item)
                else -> null
            }
        }
    }

    /**
     * Runs on every bind, giving the list a new LinearLayoutManager and reattaching the same
     * adapter instance.
     */
    private fun setupRecyclerView() {
        val changeOrderRecylcerView = findViewById<RecyclerView>(ViewIds.changeOrderRecyclerView)
        val layoutManager = LinearLayoutManager(changeOrderRecylcerView.context)
        changeOrderRecylcerView.apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            adapter = this@ChangeOrderView.adapter
        }
    }

    /**
     * Visibility and the secondary green style are applied on every call; the label is set only
     * when both the listener's view state and its label are non-null.
     */
    private fun bindButton(showButton: Boolean) {
        findViewById<ProgressIndicatorButton>(ViewIds.changeOrderButton).showOrHide(showButton)
        findViewById<ProgressIndicatorButton>(ViewIds.changeOrderButton).setButtonStyleByName(ButtonStyle.SECONDARY_GREEN.name)
        listener?.getSelectedViewState()?.let { selectedTitle ->
            getButtonLabel(selectedTitle)?.let { title ->
                findViewById<ProgressIndicatorButton>(ViewIds.changeOrderButton).setText(title)
            }
        }
        // When the adapter's getSecondaryTextColor() yields null the tap does nothing; otherwise
        // that value is handed to onChangeOrderClick.
        findViewById<ProgressIndicatorButton>(ViewIds.changeOrderButton).setOnClickListener {
            adapter.getSecondaryTextColor()?.let { listener?.onChangeOrderClick(it) }
        }
    }

    /**
     * onAction, inherited from ActionCallback, is what the nav button calls; getSelectedViewState
     * is read once per bind to label the button.
     */
    interface ChangeOrderListener : ActionCallback {
        fun getSelectedViewState(): ChangeOrderViewState?
        fun onItemClick(adapterItem: ChangeOrderAdapterItemData)
        fun onChangeOrderClick(orderItemTemplate: OrderItemTemplate)
    }
}
