/*
 * Shows a two-choice paper size picker that keeps the current choice in paperSize and reports it
 * only when the save button is tapped. setup must run after construction, because it stores the
 * listener, defaults a missing size to three inch, attaches every tap handler and paints the first
 * marks. Each label tap replaces paperSize and repaints both labels, so one label is marked at a
 * time.
 */
package com.jalnolin.android.merchant.printer

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.ActionCallback
import com.jalnolin.android.merchant.base.NavButtonLayout
import com.jalnolin.android.merchant.printers.PrinterPaperSize
import kotlinx.android.synthetic.main.layout_dialog_printer_paper_selection.view.*

class PaperSizeDialog(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = -1
) : NavButtonLayout(context, attrs, defStyleAttr) {

  // Both stay null until setup, and until then no tap handlers are attached.
  private var listener: Listener? = null
  private var paperSize: PrinterPaperSize? = null

  init {
    LayoutInflater.from(context).inflate(R.layout.layout_dialog_printer_paper_selection, this, true)
  }

  // Tints the end drawable of each label (index 2 of the relative drawables) with SRC_IN, black
  // for the chosen size and white for the other, so both labels must carry an end drawable. While
  // paperSize is null nothing is repainted.
  private fun updateLabelColors() {
    paperSize?.let {
      when (it) {
        PrinterPaperSize.TWO_INCH -> {
          threeInchLabel.compoundDrawablesRelative[2].setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
          twoInchLabel.compoundDrawablesRelative[2].setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
        }
        PrinterPaperSize.THREE_INCH -> {
          threeInchLabel.compoundDrawablesRelative[2].setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
          twoInchLabel.compoundDrawablesRelative[2].setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        }
        else -> Unit
      }
    }
  }

  private fun bindClickListeners() {
    threeInchLabel.setOnClickListener {
      paperSize = PrinterPaperSize.THREE_INCH
      updateLabelColors()
    }
    twoInchLabel.setOnClickListener {
      paperSize = PrinterPaperSize.TWO_INCH
      updateLabelColors()
    }
    // setup never leaves paperSize null, so after setup this tap always reports a size.
    paperSizeSaveButton.setOnClickListener {
      paperSize?.let {
        listener?.onPaperSizeSaved(it)
      }
    }
    topLeftNavButton.setOnClickListener {
      listener?.onAction()
    }
  }

  fun setup(listener: Listener, paperSize: PrinterPaperSize?, showNavIcon: Boolean) {
    setNavIcon(topLeftNavButton, showNavIcon)
    this.listener = listener
    this.paperSize = paperSize ?: PrinterPaperSize.THREE_INCH
    bindClickListeners()
    updateLabelColors()
  }

  interface Listener : ActionCallback {
    fun onPaperSizeSaved(size: PrinterPaperSize)
  }
}
