/*
 * Hosts a DiscountInputView in a dialog and relays the submitted discount to a
 * DiscountSelectionListener. Callers build it through create, which sets the listener, discount
 * type and currency on plain properties rather than fragment arguments. An instance made any other
 * way keeps UNKNOWN and an empty currency, and it dismisses itself in onViewCreated. Otherwise
 * onViewCreated puts a fresh input view into the shared layout's container and sets the title and
 * button text for the type. The input view then calls back onValueSubmitted, which forwards the
 * values unchanged.
 */
package com.jalnolin.android.merchant.promos.discount

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.base.BaseDialogFragment
import com.jalnolin.android.merchant.base.models.promos.DiscountType
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.setFragmentWindowSize
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton
import java.math.BigDecimal

class SetPromoDiscountDialog : BaseDialogFragment(), DiscountInputView.InputListener {

    private lateinit var viewContent: DiscountInputView
    var listener: DiscountSelectionListener? = null
    var discountType = DiscountType.UNKNOWN
    var currencyType = ""

    companion object {
        val TAG: String = SetPromoDiscountDialog::class.java.name ?: ""

        fun create(
            listener: DiscountSelectionListener,
            discountType: DiscountType,
            currencyType: String,
        ): SetPromoDiscountDialog {
            return SetPromoDiscountDialog().apply {
                this.listener = listener
                this.discountType = discountType
                this.currencyType = currencyType
            }
        }
    }

    /**
     * Inflates a shared dialog layout; its container, title and close button are filled or
     * adjusted in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater
            .inflate(
                R.layout.dialog_menu_object_update,
                container,
                false
            )
    }

    override fun onResume() {
        super.onResume()
        setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both values must be set before the view is built. If either is missing, a warning is
        // logged and the dialog closes without showing any input.
        if (discountType == DiscountType.UNKNOWN || currencyType.isEmpty()) {
            CrashReporter.log(
                Log.WARN,
                TAG,
                "missing initialized values on SetPromoDiscountDialog"
            )
            dismiss()
            return
        }

        setupWindow()
        val closeButton: ImageView = requireView().findViewById(ViewIds.dialogCloseBack)
        // The dialog's close/back icon is hidden for this flow.
        closeButton.hide()

        viewContent = DiscountInputView(requireContext(), discountType, currencyType)
        viewContent.initialize()
        viewContent.listener = this
        val container: FrameLayout = requireView().findViewById(ViewIds.updateItemViewContainer)
        // Clears the container first so it holds only this input view.
        container.removeAllViews()
        container.addView(viewContent)

        // The submit button belongs to the input view, so it is looked up there after the view is
        // initialized and attached.
        val submitButton =
            viewContent.findViewById<ProgressIndicatorButton>(R.id.submit_button)

        when (discountType) {
            DiscountType.PERCENT_DISCOUNT -> {
                val titleView: TextView = requireView().findViewById(ViewIds.dialogTitle)
                titleView.text = getString(R.string.mp_create_type_percent_dialog_title)
                submitButton.setText(R.string.mp_create_type_percent_dialog_button)
            }
            DiscountType.AMOUNT_DISCOUNT -> {
                val titleView: TextView = requireView().findViewById(ViewIds.dialogTitle)
                titleView.text = getString(R.string.mp_create_type_amount_dialog_title)
                submitButton.setText(R.string.mp_create_type_amount_dialog_button)
            }
            DiscountType.SPECIFIED_PRICE -> {
                val titleView: TextView = requireView().findViewById(ViewIds.dialogTitle)
                titleView.text = getString(R.string.mp_create_type_price_dialog_title)
                submitButton.setText(R.string.mp_create_type_price_dialog_button)
            }
            DiscountType.UNKNOWN -> dismissAllowingStateLoss()
        }
    }

    /**
     * Uses a fixed medium width from resources and full height.
     */
    override fun resizeDialog(view: View) =
        setFragmentWindowSize(
            resources.getDimensionPixelSize(R.dimen.modal_medium_horizontal_fixed_width),
            ViewGroup.LayoutParams.MATCH_PARENT
        )

    /**
     * Called by the input view on submit. The value is already parsed, and the string is the
     * formatted text the user saw.
     */
    override fun onValueSubmitted(
        discountType: DiscountType,
        value: BigDecimal,
        valueString: String,
    ) {
        listener?.onDiscountSelected(
            discountType,
            value,
            valueString
        )
    }
}
