package com.jalnolin.android.merchant.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds

/**
 * Keypad whose key buttons are the TextViews referenced by ViewIds.group. Each click sends that
 * button's text to the listener.
 */
class CurrencyKeypadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    companion object {
        private val TAG = CurrencyKeypadView::class.java.name ?: ""
    }
    private var keypadInputListener: KeypadInputListener? = null
    private var lightTheme: Boolean = true

    init {
        // Inflated first, so setupListeners can find the views and applyTheme has children to
        // style.
        inflate(context, R.layout.layout_keypad, this)
        // Without attrs, lightTheme stays at its default of true.
        if (attrs != null) {
            var typedArray: TypedArray? = null
            try {
                typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.CurrencyKeypadView, 0, 0)
                lightTheme = readLightTheme(typedArray)
            } catch (e: Exception) {
                // A failure while reading leaves lightTheme as it was, true by default, and is
                // only logged.
                Log.e(TAG, "Problem Initializing Styleable\n ", e)
            } finally {
                // Recycled in finally so the array is released even when reading throws. It is
                // null if obtainStyledAttributes itself failed.
                typedArray?.recycle()
            }
        }
        setupListeners()
        applyTheme()
    }

    interface KeypadInputListener {
        fun onKeyClicked(key: String)
        fun onDeleteClicked()
    }

    private class KeypadClickListener(private val textView: TextView,
                                      private val keypad: CurrencyKeypadView) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The text is read at click time, so the current label is what gets sent.
            keypad.keypadInputListener?.onKeyClicked(textView.text.toString())
        }
    }

    private fun applyTheme() {
        // With no children there is nothing to style, and the background is left unchanged.
        if (childCount <= 0) {
            return
        }
        val borderlessBackground: Int
        val buttonForegroundColor: Int

        if (lightTheme) {
            setBackgroundResource(R.color.divider_default)
            borderlessBackground = R.drawable.borderless_button_white_background
            buttonForegroundColor = R.color.text_color_default
        } else {
            setBackgroundResource(R.color.black_carbon)
            borderlessBackground = R.drawable.borderless_button_dark_background
            buttonForegroundColor = R.color.text_color_secondary
        }

        for (index in 0 until childCount) {
            val child = getChildAt(index)
            val isTextView = child is TextView
            val isImageView = child is ImageView

            // Only direct TextView and ImageView children are styled. Children of other types are
            // left as is.
            if (isTextView || isImageView) {
                child.setBackgroundResource(borderlessBackground)
                if (isTextView) {
                    (child as TextView).setTextColor(ContextCompat.getColor(context, buttonForegroundColor))
                }
                if (isImageView) {
                    (child as ImageView).setColorFilter(ContextCompat.getColor(context, buttonForegroundColor))
                }
            }
        }
    }

    private fun readLightTheme(typedArray: TypedArray): Boolean {
        // Index 0 is the first attribute of R.styleable.CurrencyKeypadView. It defaults to true
        // when unset.
        return typedArray.getBoolean(0, true)
    }

    private fun setupListeners() {
        val group = findViewById<Group>(ViewIds.group)
        // Each referenced id is expected to be a TextView inside this layout.
        for (id in group.referencedIds) {
            val textView = findViewById<TextView>(id)
            textView.setOnClickListener(KeypadClickListener(textView, this))
        }
        val delete = findViewById<ImageView>(ViewIds.button_delete)
        delete.setOnClickListener { keypadInputListener?.onDeleteClicked() }
    }

    /**
     * There is a single listener, and a new one replaces the old one. Clicks made before a
     * listener is set are dropped.
     */
    fun setKeypadInputListener(keypadInputListener: KeypadInputListener) {
        this.keypadInputListener = keypadInputListener
    }

}
