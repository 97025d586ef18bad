/*
 * Shows two switches that let a merchant choose curbside or in-store handoff, one for delivery and
 * one for pickup, and hands the chosen settings back through a listener. The host calls bind with
 * a listener and a CurbsideHandoffData, and bind stores both, sets the switches from the data and
 * wires the continue button. The nav button and switch listeners are attached in
 * onAttachedToWindow and read the stored fields only when they fire, so they act on whatever bind
 * last stored. Each switch change writes straight into the stored data object, and continue passes
 * that same object to the listener.
 */
package com.jalnolin.android.merchant.storesettings

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.ActionCallback
import com.jalnolin.android.merchant.base.NavButtonLayout
import com.jalnolin.android.merchant.service.model.place.HandoffType
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.util.extensions.setButtonStyleByName
import com.jalnolin.android.merchant.view.ButtonStyle
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class CurbsideHandoffTypesView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
): NavButtonLayout(context, attrs, defStyleAttr) {

    /**
     * Host callback; its inherited onAction is fired by the top-left nav button.
     */
    interface CurbsideHandoffTypesListener: ActionCallback {
        /**
         * Called when a user clicks the continue button.
         *
         * @param handoffData data object that holds settings from the two switches.
         */
        fun onHandoffTypesContinue(handoffData: CurbsideHandoffData)
    }

    /**
     * Mutated in place by the switches; while it is null, switch changes and continue clicks do
     * nothing.
     */
    private var handoffData: CurbsideHandoffData? = null
    private var listener: CurbsideHandoffTypesListener? = null

    init {
        inflate(R.layout.layout_curbside_handoff_types, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listeners look up listener and handoffData at event time, so bind may run before or
        // after attach.
        bindListeners()
    }

    private fun bindListeners() {
        (findViewById(ViewIds.topLeftNavButton) as? ImageView)?.setOnClickListener {
            listener?.onAction()
        }

        (findViewById(ViewIds.curbsideHandoffDeliverySwitch) as? SwitchCompat)?.setOnCheckedChangeListener { _, isChecked ->
            handoffData?.deliveryHandoffType = isChecked.toHandoffType()
        }

        (findViewById(ViewIds.curbsideHandoffPickupSwitch) as? SwitchCompat)?.setOnCheckedChangeListener { _, isChecked ->
            handoffData?.pickupHandoffType = isChecked.toHandoffType()
        }
    }

    private fun styleNavButton() {
        (findViewById(ViewIds.topLeftNavButton) as? ImageView)?.apply {
            DrawableBuilder.createOval(context).apply {
                setDefaultColor(ContextCompat.getColor(context, R.color.button_light_default))
                setTintColor(ContextCompat.getColor(context, R.color.background_ripple))
            }.let { background = it.build() }
            setImageDrawable(context.getDrawable(R.drawable.ic_close))
        }
    }

    /**
     * Maps a switch state to a handoff type: checked gives CURBSIDE and unchecked gives IN_STORE;
     * updateSwitches applies the reverse mapping.
     */
    private fun Boolean.toHandoffType(): HandoffType {
        return if (this) HandoffType.CURBSIDE else HandoffType.IN_STORE
    }

    private fun bindContinueButton() {
        val continueButton = findViewById(ViewIds.curbsideHandoffContinueButton) as? ProgressIndicatorButton
        continueButton?.run {
            setButtonStyleByName(ButtonStyle.SECONDARY_GREEN.name)
            setOnClickListener { handoffData?.let { listener?.onHandoffTypesContinue(it) } }
        }
    }

    /**
     * A switch is checked only when its type equals CURBSIDE, so any other type leaves it
     * unchecked. If the switches are already attached, these assignments can fire the change
     * listeners, which write the matching type back into the data.
     */
    private fun updateSwitches() {
        handoffData?.let {
            (findViewById(ViewIds.curbsideHandoffDeliverySwitch) as? SwitchCompat)?.isChecked = it.deliveryHandoffType == HandoffType.CURBSIDE
            (findViewById(ViewIds.curbsideHandoffPickupSwitch) as? SwitchCompat)?.isChecked = it.pickupHandoffType == HandoffType.CURBSIDE
        }
    }

    fun bind(
        listener: CurbsideHandoffTypesListener,
        handoffData: CurbsideHandoffData,
        showBackArrow: Boolean
    ) {
        val closeButton = findViewById(ViewIds.topLeftNavButton) as? ImageView
        super.setNavIcon(closeButton, showBackArrow)

        this.listener = listener
        this.handoffData = handoffData
        bindContinueButton()
        updateSwitches()
        styleNavButton()
    }
}
