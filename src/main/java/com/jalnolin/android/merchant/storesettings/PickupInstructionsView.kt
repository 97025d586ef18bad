/*
 * Edits one set of pickup instructions, customer or postmate, in a single text field and returns
 * the result in a PickupInstructionsData. bind fills the field from the data, shows the keyboard,
 * sets the title and subtitle by instructions type and wires the save button. Saving hides the
 * keyboard, copies the field's text into the same data object and passes it to
 * onInstructionsSaved. The nav button calls onAction and also hides the keyboard.
 */
package com.jalnolin.android.merchant.storesettings

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.ActionCallback
import com.jalnolin.android.merchant.base.NavButtonLayout
import com.jalnolin.android.merchant.util.ViewUtils
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.util.extensions.setButtonStyleByName
import com.jalnolin.android.merchant.view.ButtonStyle
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class PickupInstructionsView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
): NavButtonLayout(context, attrs, defStyleAttr) {

    interface EditInstructionsListener: ActionCallback {
        /**
         * Called when a user clicks the save button on the edit
         * instructions view.
         *
         * @param pickupInstructionsData the modified instructions data.
         */
        fun onInstructionsSaved(pickupInstructionsData: PickupInstructionsData)
    }

    /**
     * Set by bind and read when the nav and save buttons are clicked.
     */
    private var listener: EditInstructionsListener? = null

    init {
        inflate(R.layout.layout_curbside_handoff_edit_instructions, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bindNavButton()
    }

    private fun bindNavButton() {
        (findViewById(ViewIds.topLeftNavButton) as? ImageView)?.setOnClickListener {
            listener?.onAction()
            hideKeyboard()
        }
    }

    private fun hideKeyboard() {
        // Select-all-on-focus is turned off before hiding, so the text is not selected in full if
        // the field is focused again.
        val editText = findViewById(ViewIds.instructionsInput) as? EditText ?: return
        editText.setSelectAllOnFocus(false)
        ViewUtils.hideKeyboard(editText)
    }

    private fun populateInstructions(pickupInstructionsData: PickupInstructionsData, isSaved: Boolean) {
        // When isSaved is true, the stored value goes into the field as it is, even if null or
        // empty, and no hint is shown. Otherwise an empty value shows a hint chosen by type, and a
        // non-empty value is shown as text. Select-all-on-focus is on only when text is set, so
        // typing replaces the whole value.
        if (isSaved) {
            val editText = findViewById(ViewIds.instructionsInput) as? EditText
            editText?.run {
                setText(pickupInstructionsData.pickupInstructionsValue)
                setSelectAllOnFocus(true)
                setHint(null)
            }
        } else {
            val editText = findViewById(ViewIds.instructionsInput) as? EditText
            editText?.run {
                val instructions = pickupInstructionsData.pickupInstructionsValue
                if (instructions.isNullOrEmpty()) {
                    val savedValue = if (pickupInstructionsData.pickupInstructionsType == PickupInstructionsType.CUSTOMER_INSTRUCTIONS) context.getString(
                        R.string.edit_customer_instructions_hint) else context.getString(R.string.edit_postmate_instructions_hint)
                    setHint(savedValue)
                    setSelectAllOnFocus(false)
                } else {
                    setText(instructions)
                    setSelectAllOnFocus(true)
                    setHint(null)
                }
            }
        }

        val editText = findViewById(ViewIds.instructionsInput) as? EditText
        editText?.run {
            // Runs after either branch: it sets the Done action and the plain text input class,
            // then opens the keyboard for the field.
            this.imeOptions = EditorInfo.IME_ACTION_DONE
            this.setRawInputType(InputType.TYPE_CLASS_TEXT)
            ViewUtils.showKeyboard(this)
        }
    }

    private fun bindSaveButton(pickupInstructionsData: PickupInstructionsData, isSaved: Boolean) {
        val saveButton = findViewById(ViewIds.instructionsSaveButton) as? ProgressIndicatorButton
        saveButton?.run {
            setButtonStyleByName(ButtonStyle.SECONDARY_GREEN.name)
            // The listener captures this data object and isSaved, and the flag decides at click
            // time whether the loading state is shown.
            setOnClickListener(PickupInstructionsSaveListener(this, this@PickupInstructionsView, isSaved, pickupInstructionsData))
        }
    }

    fun bind(
        listener: EditInstructionsListener,
        pickupInstructionsData: PickupInstructionsData,
        isSaved: Boolean,
        showBackArrow: Boolean
    ) {
        val closeButton = findViewById(ViewIds.topLeftNavButton) as? ImageView
        super.setNavIcon(closeButton, showBackArrow)
        this.listener = listener

        populateInstructions(pickupInstructionsData, isSaved)
        bindSaveButton(pickupInstructionsData, isSaved)

        // CUSTOMER_INSTRUCTIONS picks the customer title and subtitle strings, and any other type
        // picks the postmate ones.
        val isCustomerType = pickupInstructionsData.pickupInstructionsType == PickupInstructionsType.CUSTOMER_INSTRUCTIONS
        val titleTextView = (findViewById(ViewIds.editInstructionsTitle) as? TextView)
        titleTextView?.text = context.getString(if (isCustomerType) R.string.customer_handoff_instructions else R.string.postmate_handoff_instructions)

        val subtitleTextView = (findViewById(ViewIds.editInstructionsSubtitle) as? TextView)
        subtitleTextView?.text = context.getString(if (isCustomerType) R.string.edit_customer_instructions_subtitle else R.string.edit_postmate_instructions_subtitle)
    }

    private class PickupInstructionsSaveListener(
        private val saveButton: ProgressIndicatorButton,
        private val pickupInstructionsView: PickupInstructionsView,
        private val isSaved: Boolean,
        private val pickupInstructionsData: PickupInstructionsData
    ): View.OnClickListener {

        override fun onClick(view: View) {
            pickupInstructionsView.hideKeyboard()
            if (!isSaved) {
                saveButton.setLoading(true)
            }
            val editText = (pickupInstructionsView.findViewById(ViewIds.instructionsInput) as? EditText)
            // Writes back into the object passed to bind; if the field is not found, the value
            // becomes null.
            pickupInstructionsData.pickupInstructionsValue = editText?.text?.toString()
            pickupInstructionsView.listener?.onInstructionsSaved(pickupInstructionsData)
        }
    }
}
