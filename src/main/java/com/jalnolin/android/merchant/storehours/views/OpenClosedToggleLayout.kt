/*
 * A two-option open/closed toggle that inflates its layout, wires each option's tap to
 * setSelectedState, and reports the chosen state to a single listener. setSelectedState restyles
 * both options and then calls the listener, whether the call comes from a tap or from code.
 * Because the listener is lateinit, it must be set before either kind of call. Choosing the option
 * that is already shown still restyles both options and reports the state again.
 */
package com.jalnolin.android.merchant.storehours.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds

class OpenClosedToggleLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): ConstraintLayout(context, attrs, defStyleAttr) {

    interface OnToggleListener {
        fun onToggled(isClosed: Boolean)
    }

    private lateinit var listener: OnToggleListener

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_open_close_toggle, this, true)

        // Tapping closedSelectorTv passes isClosed = true, and tapping openSelectorTv passes false.
        findViewById<TextView>(ViewIds.closedSelectorTv).setOnClickListener {
            setSelectedState(isClosed = true)
        }

        findViewById<TextView>(ViewIds.openSelectorTv).setOnClickListener {
            setSelectedState(isClosed = false)
        }
    }

    /**
     * The chosen side gets the activated background and green text, and the other side gets the
     * bordered ripple background and the default text color.
     */
    private fun selectorBackground(activated: Boolean): Int =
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

    fun setEventsListener(listener: OnToggleListener) {
        this.listener = listener
    }


    // #setSelectedState() sets the state of the toggle.
    fun setSelectedState(isClosed: Boolean) {
        // The two views always get opposite styles: isClosed = true highlights closedSelectorTv and
        // dims openSelectorTv.
        findViewById<TextView>(ViewIds.openSelectorTv)?.apply {
            setBackgroundResource(selectorBackground(!isClosed))
            setTextColor(selectorTextColor(!isClosed))
        }

        findViewById<TextView>(ViewIds.closedSelectorTv)?.apply {
            setBackgroundResource(selectorBackground(isClosed))
            setTextColor(selectorTextColor(isClosed))
        }
        // Runs after both views are restyled, so the listener sees the updated state; calling
        // setSelectedState from code to show a stored state also fires this callback.
        listener.onToggled(isClosed)
    }

}
