/*
 * A FrameLayout that fills itself from layout_top_snackbar when it is constructed and shows one
 * title line. bind writes the text, calls show() on the title view and, only when a listener is
 * given, makes the whole bar clickable.
 */
package com.jalnolin.android.merchant.view.snackbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.inflateLayout
import com.jalnolin.android.merchant.util.extensions.show

class TopSnackbarView constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle) {

    init {
        inflateLayout(R.layout.layout_top_snackbar, true)
    }

    fun bind(title: String, isTapToDismiss: Boolean, tapListener: View.OnClickListener?) {
        findViewById<TextView>(ViewIds.textview_title).let {
            it.text = title
            it.show()

            // A null listener leaves any listener set earlier in place.
            if (tapListener != null) {
                setOnClickListener(tapListener)
            }
        }
    }
}
