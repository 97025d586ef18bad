/*
 * Shows the printers found for a brand in a list and reports choices to a FoundPrintersListener.
 * setup must run first: it sets the nav icon, stores the listener, creates the list adapter,
 * attaches it to the RecyclerView and then reports the selected brand. After that, setPrinters and
 * clearPrinters forward to the adapter. The adapter calls back into onPrinterSelected when a row
 * is chosen.
 */
package com.jalnolin.android.merchant.printer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.ActionCallback
import com.jalnolin.android.merchant.base.NavButtonLayout
import com.jalnolin.android.merchant.printers.Printer
import com.jalnolin.android.merchant.printers.PrinterBrand

class FoundPrintersView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : NavButtonLayout(context, attrs, defStyleAttr), PrinterListAdapter.PrinterSelectedListener {
    /**
     * Created in setup; calling setPrinters or clearPrinters before setup throws because this is
     * still uninitialized.
     */
    private lateinit var printersListAdapter: PrinterListAdapter
    private var listener: FoundPrintersListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_found_printers, this, true)
    }

    fun setPrinters(printers: List<Printer>, showSearchAgain: Boolean) {
        printersListAdapter.setPrinters(printers, showSearchAgain)
    }

    /**
     * Calls onBack before handing over the printer; with no listener set, the selection is
     * dropped.
     */
    override fun onPrinterSelected(printer: Printer) {
        listener?.run {
            onBack()
            onPrinterSelected(printer)
        }
    }

    fun clearPrinters() {
        printersListAdapter.clear()
    }

    fun setup(listener: FoundPrintersListener, printerBrand: PrinterBrand, showNavIcon: Boolean) {
        super.setNavIcon(findViewById(ViewIds.topLeftNavButton), showNavIcon)
        this.listener = listener

        setupNavButton()
        printersListAdapter = PrinterListAdapter(this)

        with(findViewById<RecyclerView>(ViewIds.printerRecyclerView)) {
            val manager = LinearLayoutManager(context)
            setHasFixedSize(true)
            layoutManager = manager
            adapter = printersListAdapter
        }

        // Reported only after the adapter is attached, so a listener that answers by calling
        // setPrinters finds the adapter ready.
        this.listener?.onBrandSelected(printerBrand)
        // Long-pressing the status title switches the list into searching mode; returning true
        // consumes the long press.
        findViewById<TextView>(ViewIds.printerStatusTitle).setOnLongClickListener {
            if (::printersListAdapter.isInitialized) {
                printersListAdapter.setSearching()
            }
            true
        }
    }

    private fun setupNavButton() {
        // Like a selection, the nav button calls onBack first and then onAction.
        findViewById<ImageView>(ViewIds.topLeftNavButton).setOnClickListener {
            listener?.run {
                onBack()
                onAction()
            }
        }
    }

    interface FoundPrintersListener : ActionCallback {
        fun onPrinterSelected(printer: Printer)
        fun onBack()
        fun onBrandSelected(printerBrand: PrinterBrand)
    }

    companion object {
        private val className = FoundPrintersView::class.java.name
    }
}
