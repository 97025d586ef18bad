/*
 * Collects free-text feedback with a submit button and a top-left navigation button, and reports
 * through a LeaveFeedbackListener. bindListener prepares the input field, which shows the
 * keyboard, and the submit button, which starts disabled. A text watcher enables the button only
 * while the field is non-empty. A submit tap hides the keyboard, puts the button into its loading
 * state and passes the field's text to onFeedbackSubmitted. The nav button is wired when the view
 * is attached; it hides the keyboard and calls onAction.
 */
package com.jalnolin.android.merchant.helpsupport.dialog

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.ActionCallback
import com.jalnolin.android.merchant.base.NavButtonLayout
import com.jalnolin.android.merchant.util.ViewUtils
import com.jalnolin.android.merchant.util.extensions.inflateLayout
import com.jalnolin.android.merchant.util.extensions.setButtonStyleByName
import com.jalnolin.android.merchant.view.ButtonStyle
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class LeaveFeedbackView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = -1
) : NavButtonLayout(context, attrs, defStyleAttr) {

    private var listener : LeaveFeedbackListener? = null

    init {
        inflateLayout(R.layout.layout_help_support_leave_feedback, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bindNavButton()
    }

    private fun bindNavButton() {
        findViewById<ImageView>(ViewIds.leaveFeedbackTopLeftNavButton)?.let {
            it.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    hideKeyboard()
                    listener?.onAction()
                }
            })
        }
    }

    private fun setSubmitEnabled(enabled : Boolean) {
        findViewById<ProgressIndicatorButton>(ViewIds.leaveFeedbackSubmitButton)?.let {
            it.isEnabled = enabled
        }
    }

    private fun hideKeyboard() {
        findViewById<EditText>(ViewIds.leaveFeedbackInput)?.let {
            // This undoes the select-all-on-focus set in setupInputField before the keyboard is
            // dismissed.
            it.setSelectAllOnFocus(false)
            ViewUtils.hideKeyboard(it)
        }
    }

    private fun setupInputField() {
        findViewById<EditText>(ViewIds.leaveFeedbackInput)?.let {
            with (it) {
                // With select-all on focus, typing replaces any existing text when the field
                // regains focus; imeOptions gives the keyboard a Done action.
                setSelectAllOnFocus(true)
                imeOptions = EditorInfo.IME_ACTION_DONE
                setRawInputType(InputType.TYPE_CLASS_TEXT)
            }
            ViewUtils.showKeyboard(it)

            // Submit is only enabled while the input holds text
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    setSubmitEnabled(!(editable == null || editable.isEmpty()))
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            })
        }
    }

    private fun setupSubmitButton() {
        findViewById<ProgressIndicatorButton>(ViewIds.leaveFeedbackSubmitButton)?.let {
            it.setButtonStyleByName(ButtonStyle.SECONDARY_GREEN.name)
            it.setOnClickListener(SubmitClickListener(it, this))
        }

        // The watcher reacts only to later edits, so if the field already holds text at binding,
        // the button stays disabled until that text changes.
        setSubmitEnabled(false)
    }

    fun bindListener(listener: LeaveFeedbackListener, isDeepLink: Boolean) {
        super.setNavIcon(findViewById(ViewIds.leaveFeedbackTopLeftNavButton), isDeepLink)

        setupInputField()
        setupSubmitButton()
        // The listener is stored after the setup calls, but every click handler reads it only at
        // tap time, so this order does not affect them.
        this.listener = listener
    }

    /**
     * Keeps both the button and the view so a tap can show loading on that button and read the
     * current input.
     */
    private class SubmitClickListener constructor(
            private val button: ProgressIndicatorButton,
            private val feedbackView : LeaveFeedbackView
    ) : OnClickListener {
        override fun onClick(view: View) {
            feedbackView.hideKeyboard()
            // Nothing in this class turns loading off again; with no listener bound, the button
            // stays loading and nothing is submitted.
            button.setLoading(true)

            feedbackView.listener?.let {
                val inputField = feedbackView.findViewById<EditText>(ViewIds.leaveFeedbackInput)
                it.onFeedbackSubmitted(inputField?.text.toString())
            }
        }

    }

    interface LeaveFeedbackListener : ActionCallback {
        fun onFeedbackSubmitted(feedback : String)
    }
}
