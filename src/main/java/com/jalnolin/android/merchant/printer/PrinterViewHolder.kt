/*
 * Binds one printer row in a list. init sets up the ripple and the touch handlers once per holder,
 * and bind, which runs on each reuse, swaps in the printer and listener that those handlers read.
 * A tap reports the current printer, and a long press shows its debug name until the next bind.
 */
package com.jalnolin.android.merchant.printer

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.printers.Printer
import com.jalnolin.android.merchant.util.DrawableBuilder

class PrinterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
  /**
   * Only bind sets these, so a tap before the first bind throws, because a lateinit field is unset
   * until assigned.
   */
  private lateinit var printerSelectedListener: PrinterListAdapter.PrinterSelectedListener
  private lateinit var currentPrinter: Printer

  init {
    val ctx = itemView.context
    itemView.background = DrawableBuilder.create(ctx).apply {
      setTintColor(ContextCompat.getColor(ctx, R.color.background_ripple))
      setDefaultColor(ContextCompat.getColor(ctx, android.R.color.transparent))
      setMask()
    }.build()
    itemView.setOnClickListener {
      printerSelectedListener.onPrinterSelected(currentPrinter)
    }
    // Returns true to consume the long press, so the click listener does not also fire.
    itemView.setOnLongClickListener {
      view.findViewById<TextView>(ViewIds.printerItemLabel).text = currentPrinter.debugDisplayName
      true
    }
  }

  fun bind(
      printer: Printer,
      listener: PrinterListAdapter.PrinterSelectedListener,
      isLastItem: Boolean,
      isDebugModeEnabled: Boolean) {

    printerSelectedListener = listener
    currentPrinter = printer

    itemView.findViewById<TextView>(ViewIds.printerItemLabel).text =
      if (isDebugModeEnabled) currentPrinter.debugDisplayName else printer.displayName

    // Hide divider at the bottom when it's the last item in the list
    itemView.findViewById<View>(ViewIds.printerListItemBottomDivider).showOrHide(!isLastItem)
  }
}
