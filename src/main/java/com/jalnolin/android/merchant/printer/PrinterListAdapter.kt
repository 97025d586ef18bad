/*
 * Feeds a RecyclerView with one row per printer, followed by an optional footer row when
 * showSearchAgain is set. setPrinters, clear and setSearching each change state and then rebind
 * the whole list with notifyDataSetChanged.
 */
package com.jalnolin.android.merchant.printer

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.printers.Printer

class PrinterListAdapter(private val listener: PrinterSelectedListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var isSearching = false
    private var showSearchAgain = true
    private val printers = mutableListOf<Printer>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM_VIEW_TYPE) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.view_printer_list_search_item, parent, false)
            PrinterViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.view_printer_list_search_footer, parent, false)
            PlaceholderViewHolder(view)
        }
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        // Only printer rows are bound; the footer row needs no data.
        if (vh is PrinterViewHolder) {
            // isLast is measured against itemCount, so when the footer is shown no printer row
            // counts as last: 3 printers give itemCount 4, and position 2 gets false.
            val isLast = position == itemCount - 1
            vh.bind(printers[position], listener, isLast, isSearching)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < printers.size) {
            ITEM_VIEW_TYPE
        } else {
            FOOTER_VIEW_TYPE
        }
    }

    /**
     * Example: 3 printers with showSearchAgain give 4 rows, with the footer at position 3; without
     * it, there are 3 rows.
     */
    override fun getItemCount() = printers.size + if (showSearchAgain) 1 else 0

    /**
     * Clears the data state.
     */
    fun clear() {
        // An empty list with showSearchAgain true leaves only the footer row.
        showSearchAgain = true
        printers.clear()
        notifyDataSetChanged()
    }

    fun setSearching() {
        isSearching = true
        notifyDataSetChanged()
    }

    fun setPrinters(printers: List<Printer>, showSearchAgain: Boolean) {
        this.showSearchAgain = showSearchAgain
        this.printers.clear()
        // Copies the elements into the adapter's own list, so the caller's list is not held.
        this.printers.addAll(printers)
        notifyDataSetChanged()
    }

    interface PrinterSelectedListener {
        fun onPrinterSelected(printer: Printer)
    }

    companion object {
        const val ITEM_VIEW_TYPE = 0
        const val FOOTER_VIEW_TYPE = 1
    }

}
