/*
 * Shows a live-support phone number with a done button and a top-left navigation button, both of
 * which call the listener's onAction. Apart from inflation, all setup happens in
 * onAttachedToWindow: the buttons get their click handlers, and the number is fetched from the
 * listener and formatted into the text view. The number is read only at attach time, so
 * bindListener must run before attachment for it to appear. A null number leaves the text view
 * unchanged.
 */
package com.jalnolin.android.merchant.helpsupport.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.ActionCallback
import com.jalnolin.android.merchant.base.NavButtonLayout
import com.jalnolin.android.merchant.util.extensions.inflateLayout
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class LiveSupportView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = -1
) : NavButtonLayout(context, attrs, defStyleAttr) {

    private var listener : LiveSupportListener? = null

    init {
        inflateLayout(R.layout.layout_help_support_live_support, true)
    }

    private fun setupButtons() {
        val doneButton = findViewById<ProgressIndicatorButton>(ViewIds.liveSupportDoneButton)
        doneButton?.let {
            it.setOnClickListener(object : OnClickListener {
                override fun onClick(p0: View?) {
                    // The listener is read at tap time, so a listener bound after attachment still
                    // receives taps.
                    listener?.let { listener -> listener.onAction() }
                }
            })
        }

        val navButton = findViewById<ImageView>(ViewIds.liveSupportTopLeftNavButton)
        navButton?.let {
            it.setOnClickListener(object : OnClickListener {
                override fun onClick(p0: View?) {
                    listener?.let { listener -> listener.onAction() }
                }
            })
        }
    }

    private fun setPhoneNumber(number : String) {
        val phoneNumber = findViewById<TextView>(ViewIds.liveSupportPhoneNumber)
        phoneNumber?.let {
            // The number is inserted into the hs_phone_number_string_format resource, so any
            // prefix or punctuation around it comes from that string.
            it.text = context.getString(R.string.hs_phone_number_string_format, number)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setupButtons()
        val phoneNumber = listener?.getPhoneNumber()
        phoneNumber?.let { setPhoneNumber(phoneNumber) }
    }

    fun bindListener(listener: LiveSupportListener, isDeepLink: Boolean) {
        super.setNavIcon(findViewById(ViewIds.liveSupportTopLeftNavButton), isDeepLink)
        this.listener = listener
    }

    interface LiveSupportListener : ActionCallback {
        fun getPhoneNumber() : String?
    }
}
