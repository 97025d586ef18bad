/*
 * Button-navigated layout that inflates the adding-printer dialog content into itself as children
 * at construction and has no behavior beyond that.
 */
package com.jalnolin.android.merchant.printer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.NavButtonLayout

class AddingPrinterDialog @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : NavButtonLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_dialog_adding_printer, this, true)
    }
}
