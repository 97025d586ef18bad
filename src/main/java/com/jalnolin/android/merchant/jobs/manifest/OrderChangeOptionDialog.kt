/*
 * Offers four actions in a modal dialog: no changes, customer no answer, customer asks to cancel,
 * and close. Each of the four callbacks given at construction is bound to one control, and every
 * click dismisses the dialog before running its callback. Back presses and outside touches are
 * turned off, so these controls are the only way out. Styling and listener binding happen in
 * onViewCreated, after onCreateView has inflated the layout the lookups depend on.
 */
package com.jalnolin.android.merchant.jobs.manifest

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.BaseDialogFragment
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.extensions.setButtonStyleByName
import com.jalnolin.android.merchant.util.extensions.setFragmentWindowSize
import com.jalnolin.android.merchant.util.extensions.showDialogAllowingStateLoss
import com.jalnolin.android.merchant.view.ButtonStyle
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class OrderChangeOptionDialog(private val noChangesClickListener: () -> Unit, private val customerNoAnswerClickListener: () -> Unit, private val customerAskCancelClickListener: () -> Unit, private val closeClickListener: () -> Unit) : BaseDialogFragment() {

    companion object {
        /**
         * Fully qualified class name, usable as the fragment tag when showing the dialog.
         */
        val TAG: String = OrderChangeOptionDialog::class.java.name ?: ""

        fun newInstance(noChangesClickListener: () -> Unit, customerNoAnswerClickListener: () -> Unit, customerAskCancelClickListener: () -> Unit, closeClickListener: () -> Unit): OrderChangeOptionDialog {
            return OrderChangeOptionDialog(noChangesClickListener, customerNoAnswerClickListener, customerAskCancelClickListener, closeClickListener).apply {
                // With isCancelable false, back presses do not close the dialog.
                isCancelable = false
            }
        }
    }

    /**
     * The framework makes the dialog anew with this after a turn of the tablet or a restored
     * process. The four callbacks are gone then, so onCreate closes it, and the issue screen's
     * submit asks again.
     */
    constructor() : this({}, {}, {}, {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is non-null only on re-creation, so a fresh show never takes this
        // path.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.layout_order_change_option_dialog, container, false)
    }

    // Sizes the dialog window to wrap its content.
    override fun onStart() {
        super.onStart()
        setFragmentWindowSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWindow()
        dialog?.apply {
            window?.apply {
                requestFeature(Window.FEATURE_NO_TITLE)
                // A transparent window background lets the layout's own shape show without the
                // default dialog frame.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                attributes.windowAnimations = R.style.DefaultDialogAnimations
            }
            // Outside touches are blocked too, so only the four controls end the dialog.
            setCanceledOnTouchOutside(false)
        }
        // Both neutral answers get the light primary style; the cancel request alone is styled red
        // below.
        view.findViewById<ProgressIndicatorButton>(ViewIds.noChangesButton).apply {
            setButtonStyleByName(ButtonStyle.PRIMARY_LIGHT.name)
        }
        view.findViewById<ProgressIndicatorButton>(ViewIds.customerNoAnswerButton).apply {
            setButtonStyleByName(ButtonStyle.PRIMARY_LIGHT.name)
        }
        view.findViewById<ProgressIndicatorButton>(ViewIds.customerAskCancelButton).apply {
            setButtonStyleByName(ButtonStyle.PRIMARY_RED.name)
        }
        // The oval close-button background is built only while a context is attached, from
        // button_light_default with background_ripple as its tint.
        context?.let { ctx ->
            view.findViewById<ImageView>(ViewIds.orderChangeOptionCloseButton).apply {
                val closeButtonDrawable = DrawableBuilder.createOval(ctx).apply {
                    setDefaultColor(ContextCompat.getColor(ctx, R.color.button_light_default))
                    setTintColor(ContextCompat.getColor(ctx, R.color.background_ripple))
                }
                background = closeButtonDrawable.build()
            }
        }
        // bindClickListeners uses requireView(), which needs the created view, so it runs last
        // here.
        bindClickListeners()
    }

    /**
     * Every listener dismisses first and then calls its callback, so the dialog closes whichever
     * action is taken.
     */
    private fun bindClickListeners() {
        requireView().findViewById<ImageView>(ViewIds.orderChangeOptionCloseButton).setOnClickListener {
            dismiss()
            closeClickListener()
        }
        requireView().findViewById<ProgressIndicatorButton>(ViewIds.noChangesButton).setOnClickListener {
            dismiss()
            noChangesClickListener()
        }
        requireView().findViewById<ProgressIndicatorButton>(ViewIds.customerNoAnswerButton).setOnClickListener {
            dismiss()
            customerNoAnswerClickListener()
        }
        requireView().findViewById<ProgressIndicatorButton>(ViewIds.customerAskCancelButton).setOnClickListener {
            dismiss()
            customerAskCancelClickListener()
        }
    }

    /**
     * Delegates to the showDialogAllowingStateLoss extension, passing an empty string when no tag
     * is given.
     */
    override fun show(fm: FragmentManager, tag: String?) {
        fm.showDialogAllowingStateLoss(this, tag ?: "")
    }
}
