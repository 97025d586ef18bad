/*
 * Shows the curbside handoff instructions for postmates and for customers, lets the merchant open
 * either set for editing, and saves both back into a CurbsideHandoffData. bind fills the two
 * subtitle TextViews from the data, falling back to default text or to a hint according to the
 * delivery and pickup handoff types, and installs a save listener that holds that data object.
 * Tapping an instructions row passes the subtitle's current text to the listener, and the host can
 * then write an edited value back with the two setters. On save, both subtitle texts are copied
 * into the data object, which is then handed to onCurbsideSave.
 */
package com.jalnolin.android.merchant.storesettings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.ActionCallback
import com.jalnolin.android.merchant.base.NavButtonLayout
import com.jalnolin.android.merchant.service.model.place.HandoffType
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.util.extensions.setButtonStyleByName
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.view.ButtonStyle
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class CurbsideInstructionsView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
): NavButtonLayout(context, attrs, defStyleAttr) {

    interface CurbsideInstructionsListener: ActionCallback {
        /**
         * Called when a user clicks the curbside instructions
         * save button.
         *
         * @param handoffData the modified CurbsideHandoffData object
         */
        fun onCurbsideSave(handoffData: CurbsideHandoffData)

        /**
         * Called when a user clicks the customer instructions on the
         * curbside instructions view.
         *
         * @param instructions the customer instructions
         */
        fun onCustomerInstructionsClick(instructions: String)

        /**
         * Called when a user clicks the postmate instructions on the
         * curbside instructions view.
         *
         * @param instructions the postmate instructions
         */
        fun onPostmateInstructionsClick(instructions: String)
    }

    /**
     * Set by bind and read by the click handlers and by CurbsideInstructionsSaveListener, so
     * callbacks that fire before bind are dropped.
     */
    private var listener: CurbsideInstructionsListener? = null

    init {
        inflate(R.layout.layout_curbside_handoff_instructions, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        (findViewById(ViewIds.curbsideInstructionsScrollView) as? NestedScrollView)?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { view, _, scrollY, _, _ ->
            val child = view.getChildAt(0)
            // The view counts as scrolled to the bottom when the offset equals content height
            // minus viewport height. For example, with 1200 and 800 that is 400, and at that
            // offset the bottom shadow is hidden; at any other offset it is shown.
            if (scrollY == (child.measuredHeight - view.measuredHeight)) {
                (findViewById(ViewIds.bottomShadow) as? View)?.hide()
            } else {
                (findViewById(ViewIds.bottomShadow) as? View)?.show()
            }
        })

        (findViewById(ViewIds.topLeftNavButton) as? ImageView)?.setOnClickListener {
            listener?.onAction()
        }

        (findViewById(ViewIds.customerInstructionsContainer) as? ConstraintLayout)?.setOnClickListener {
            // Sends the text currently shown, not the hint, so a subtitle that displays only a
            // hint passes an empty string.
            listener?.onCustomerInstructionsClick((findViewById(ViewIds.customerInstructionsSubtitle) as TextView).text.toString())
        }

        (findViewById(ViewIds.postmateInstructionsContainer) as? ConstraintLayout)?.setOnClickListener {
            listener?.onPostmateInstructionsClick((findViewById(ViewIds.postmateInstructionsSubtitle) as TextView).text.toString())
        }
    }

    private fun bindSaveButton(handoffData: CurbsideHandoffData) {
        val saveButton = findViewById(ViewIds.curbsideHandoffSaveButton) as? ProgressIndicatorButton
        saveButton?.run {
            setButtonStyleByName(ButtonStyle.SECONDARY_GREEN.name)
            // The listener keeps this handoffData reference, so a later bind replaces it with a
            // new listener that holds the new data.
            setOnClickListener(CurbsideInstructionsSaveListener(this, this@CurbsideInstructionsView, handoffData))
        }
    }

    fun bind(
        listener: CurbsideInstructionsListener,
        handoffData: CurbsideHandoffData,
        showBackArrow: Boolean,
        disableCustomerInstructions: Boolean,
        disablePostmateInstructions: Boolean
    ) {
        val closeButton = findViewById(ViewIds.topLeftNavButton) as? ImageView
        super.setNavIcon(closeButton, showBackArrow)
        this.listener = listener
        bindSaveButton(handoffData)

        val postmateSubtitle = (findViewById(ViewIds.postmateInstructionsSubtitle) as? TextView)
        val jalnolin = handoffData.postmateInstructions
        // With no stored postmate instructions, a CURBSIDE delivery shows the default as real
        // text, while IN_STORE shows only a hint. If disablePostmateInstructions is true, neither
        // is set and the subtitle keeps whatever it already showed.
        if (jalnolin.isNullOrEmpty()) {
            when (handoffData.deliveryHandoffType) {
                HandoffType.CURBSIDE -> {
                    if (!disablePostmateInstructions) {
                        postmateSubtitle?.text = handoffData.defaultPostmateInstructions
                    }
                }
                HandoffType.IN_STORE -> {
                    if (!disablePostmateInstructions) {
                        postmateSubtitle?.hint = context.getString(R.string.no_postmate_instructions)
                    }
                }
            }
        } else {
            postmateSubtitle?.text = handoffData.postmateInstructions
        }

        val customerSubtitle = findViewById(ViewIds.customerInstructionsSubtitle) as? TextView
        val customerInstructions = handoffData.customerInstructions
        // The same rule applies to customers, keyed on pickupHandoffType and
        // disableCustomerInstructions.
        if (customerInstructions.isNullOrEmpty()) {
            when (handoffData.pickupHandoffType) {
                HandoffType.CURBSIDE -> {
                    if (!disableCustomerInstructions) {
                        customerSubtitle?.text = handoffData.defaultCustomerInstructions
                    }
                }
                HandoffType.IN_STORE -> {
                    if (!disableCustomerInstructions) {
                        customerSubtitle?.hint = context.getString(R.string.no_customer_instructions)
                    }
                }
            }
        } else {
            customerSubtitle?.text = handoffData.customerInstructions
        }
    }

    /**
     * Lets the host show edited instructions; the save listener reads this text back, so it
     * becomes the saved value.
     */
    fun setCustomerInstructionsSubtitle(instructions: String?) {
        (findViewById(ViewIds.customerInstructionsSubtitle) as? TextView)?.text = instructions
    }

    fun setPostmateInstructionsSubtitle(instructions: String?) {
        (findViewById(ViewIds.postmateInstructionsSubtitle) as? TextView)?.text = instructions
    }

    private class CurbsideInstructionsSaveListener(
        private val saveButton: ProgressIndicatorButton,
        private val curbsideInstructionsView: CurbsideInstructionsView,
        private val handoffData: CurbsideHandoffData
    ): View.OnClickListener {

        /**
         * Puts the button into its loading state and copies both subtitle texts into the shared
         * data object before notifying the listener. A default that is shown as text is saved as
         * the instructions, while a subtitle that shows only a hint is saved as an empty string.
         */
        override fun onClick(view: View) {
            saveButton.setLoading(true)
            val postmateSubtitle = (curbsideInstructionsView.findViewById(ViewIds.postmateInstructionsSubtitle) as TextView)
            handoffData.postmateInstructions = postmateSubtitle.text.toString()
            val customerSubtitle = (curbsideInstructionsView.findViewById(ViewIds.customerInstructionsSubtitle) as TextView)
            handoffData.customerInstructions = customerSubtitle.text.toString()
            curbsideInstructionsView.listener?.onCurbsideSave(handoffData)
        }
    }
}
