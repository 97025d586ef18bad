/*
 * Shows a printer type picker and forwards each choice to a Listener. bind must run after
 * construction, because it sets the nav icon, stores the listener, gives each option a ripple
 * background and attaches the taps. Star and Epson pass their brand through onBrandSelected2,
 * Office uses its own callback with no brand, and the top-left nav button calls onAction.
 */
package com.jalnolin.android.merchant.printer

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.ActionCallback
import com.jalnolin.android.merchant.base.NavButtonLayout
import com.jalnolin.android.merchant.printers.PrinterBrand
import com.jalnolin.android.merchant.util.DrawableBuilder
import kotlinx.android.synthetic.main.layout_choose_printer_type.view.*

class PrinterTypeDialog(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = -1
) : NavButtonLayout(context, attrs, defStyleAttr) {

  companion object {
    private val tag = PrinterTypeDialog::class.java.name
  }

  private var listener: Listener? = null

  init {
    LayoutInflater.from(context).inflate(R.layout.layout_choose_printer_type, this, true)
  }

  interface Listener : ActionCallback {
    fun onBrandSelected2(brand: PrinterBrand)
    fun onOfficePrinterSelected()
  }

  // Each call builds a new ripple that is transparent at rest and uses the ripple colour on touch,
  // so every option gets its own drawable. The context is captured before apply so the colour
  // lookups use the view's context.
  private fun getRippleBackground(): Drawable {
    val ctx = context
    return DrawableBuilder.create(context).apply {
      setTintColor(ContextCompat.getColor(ctx, R.color.background_ripple))
      setDefaultColor(ContextCompat.getColor(ctx, android.R.color.transparent))
      setMask()
    }.build()
  }

  private fun bindOptionClickListeners() {
    topLeftNavButton.setOnClickListener {
      listener?.onAction()
    }
    starReceiptPrinterText.setOnClickListener {
      listener?.onBrandSelected2(PrinterBrand.STAR)
    }
    epsonPrinterText.setOnClickListener {
      listener?.onBrandSelected2(PrinterBrand.EPSON)
    }
    officePrinterText.setOnClickListener {
      listener?.onOfficePrinterSelected()
    }
  }

  fun bind(listener: Listener, showNavIcon: Boolean) {
    setNavIcon(topLeftNavButton, showNavIcon)
    this.listener = listener
    starReceiptPrinterText.background = getRippleBackground()
    epsonPrinterText.background = getRippleBackground()
    officePrinterText.background = getRippleBackground()
    bindOptionClickListeners()
  }
}
