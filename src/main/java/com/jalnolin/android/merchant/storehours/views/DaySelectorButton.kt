/*
 * A checkable day button that inflates its own layout into itself, keeps a checked flag, and
 * restyles its day text whenever that flag changes. Clicks on the inner layout are forwarded, with
 * this button as the source view, to the listener last passed to setOnClickListener. Changing the
 * checked state through setChecked or toggle never calls that listener, so callers decide when a
 * click flips the state.
 */
package com.jalnolin.android.merchant.storehours.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Checkable
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds

class DaySelectorButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): ConstraintLayout(context, attrs, defStyleAttr), Checkable {

    private var clickListener: OnClickListener? = null
    private var checked: Boolean = false


    var buttonText: String? = null
        set(value) {
            field = value
            // Writes straight into the inflated TextView, so the label changes as soon as the
            // property is assigned.
            findViewById<TextView>(ViewIds.dayText).text = value
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_day_selector_button, this, true)
        // Taps land on the inner layout, so they are relayed by hand to the stored listener,
        // passing the outer button rather than the inner view.
        findViewById<ConstraintLayout>(ViewIds.daySelectorButton).setOnClickListener {
            clickListener?.onClick(this@DaySelectorButton)
        }

        // Applies the unchecked look at creation, since checked starts false and setChecked skips
        // unchanged values.
        updateAppearance()
    }

    private fun selectorDrawable(activated: Boolean): Int =
        if(activated) {
            R.drawable.bg_ui_toggle_activated
        } else {
            R.drawable.bordered_rounded_ripple_button
        }

    private fun selectorTextColor(activated: Boolean): Int =
        ContextCompat.getColor(context,
            if(activated) {
                R.color.indicator_green_default
            } else {
                R.color.text_color_default
            }
        )

    private fun updateAppearance() {
        findViewById<TextView>(ViewIds.dayText)?.apply {
            setBackgroundResource(selectorDrawable(checked))
            setTextColor(selectorTextColor(checked))
        }
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun setChecked(checked: Boolean) {
        // Setting the same value again returns early and does no restyling.
        if(this.checked == checked) return

        this.checked = checked
        updateAppearance()
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // The listener is kept both on the outer view and in clickListener, which is the one the
        // inner layout's click handler calls.
        super.setOnClickListener(listener)

        this.clickListener = listener
    }

    override fun toggle() {
        setChecked(!checked)
    }
}
