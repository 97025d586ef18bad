package com.jalnolin.android.merchant.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds

class SlideToggle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = -1
) : ConstraintLayout(context, attrs, defStyle) {
    interface ToggleSelectionListener {
        fun onOption1Selected()
        fun onOption2Selected()
    }

    /**
     * Option 2 starts selected: the store menu opens on its items tab.
     */
    private var firstOptionSelected = false
    private var toggleSelectionListener: ToggleSelectionListener? = null
    /**
     * Lazy, so the colour is resolved on first use, during the updateOptionColors call in init.
     */
    private val optionSelectedTextColor by lazy { ContextCompat.getColor(context, R.color.green_v2) }
    private val optionUnselectedTextColor by lazy { ContextCompat.getColor(context, R.color.text_color_secondary) }

    init {
        LayoutInflater.from(context)
                .inflate(R.layout.layout_menu_toggle, this, true)

        val switchItem1 = findViewById<TextView>(ViewIds.switchItem1)
        switchItem1.setOnClickListener {
            // Clicking the option that is already selected does nothing, so listeners fire only on
            // a real change.
            if (!firstOptionSelected) {
                // State and colours are updated before the listener is told.
                toggleOption()
                toggleSelectionListener?.onOption1Selected()
            }
        }
        val switchItem2 = findViewById<TextView>(ViewIds.switchItem2)
        switchItem2.setOnClickListener {
            if (firstOptionSelected) {
                toggleOption()
                toggleSelectionListener?.onOption2Selected()
            }
        }
        // Applies the initial state, with option 2 selected, right after inflation.
        updateOptionColors()
    }

    fun setToggleSelectionListener(listener: ToggleSelectionListener) {
        toggleSelectionListener = listener
    }

    private fun toggleOption() {
        firstOptionSelected = !firstOptionSelected
        updateOptionColors()
    }

    private fun updateOptionColors() {
        val switchItem1 = findViewById<TextView>(ViewIds.switchItem1)
        // The selected option is disabled and the other one enabled, so only the unselected side
        // reacts to clicks.
        switchItem1.isEnabled = !firstOptionSelected
        val switchItem2 = findViewById<TextView>(ViewIds.switchItem2)
        switchItem2.isEnabled = firstOptionSelected

        if (firstOptionSelected) {
            findViewById<TextView>(ViewIds.switchItem1).setTextColor(optionSelectedTextColor)
            findViewById<TextView>(ViewIds.switchItem2).setTextColor(optionUnselectedTextColor)
        } else {
            findViewById<TextView>(ViewIds.switchItem2).setTextColor(optionSelectedTextColor)
            findViewById<TextView>(ViewIds.switchItem1).setTextColor(optionUnselectedTextColor)
        }
    }
}
