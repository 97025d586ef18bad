/*
 * Abstract base for a discovered printer. Subclasses do the printing, paper sizing and result
 * reading, while this class holds the brand, address, name and port fields and builds the labels,
 * equality, hash and sort order from them. Brand, connection type and MAC define identity.
 * Ordering goes by display name, then by MAC. Status changes reach one optional listener, and
 * notifyStatusUpdate does nothing until setStatusUpdateListener supplies one.
 */
package com.jalnolin.android.merchant.printers

import android.content.Context
import java.util.Locale

abstract class Printer : Comparable<Printer> {

    /**
     * Transient, so Java serialization skips it. A deserialized printer has no listener until one
     * is set again.
     */
    @Transient // Prevent unnecessary Serialization
    private var mStatusUpdateListener: PrinterStatusUpdatesListener? = null

    protected var mBrand: PrinterBrand? = null
    protected var mMacAddress: String? = null
    protected var mName: String? = null
    protected var mIpAddress: String? = null
    protected var mConnectionType: PrinterConnectionType? = null
    protected var mPortName: String? = null
    protected var mPortNumber: Int = 0

    abstract fun print(context: Context, printData: PrintData, printPaperDimens: PrintPaperDimens, listener: PrintResultListener)
    abstract fun getPrintPaperDimens(paperSize: PrinterPaperSize): PrintPaperDimens
    protected abstract fun getPrintResult(context: Context): PrintResult

    /**
     * When the brand is null, the label starts with this object's full toString. A null name or
     * address is appended as the text null, and trim only strips the outer whitespace.
     */
    val debugDisplayName: String
        get() = (StringBuilder((mBrand?.toString() ?: toString()))
                .append(' ').append(mName)
                .append("\nMAC Addr - ").append(mMacAddress)
                .append("\nIP Addr      - ").append(mIpAddress)
                .toString()).trim()

    val displayName: String
        get() = (StringBuilder((mBrand?.toString() ?: toString())).append(' ').append(mName).toString()).trim()

    val brandName: String
        get() = mBrand?.toString() ?: ""

    val connectionType: PrinterConnectionType?
        get() = mConnectionType

    fun setStatusUpdateListener(listener: PrinterStatusUpdatesListener?) {
        mStatusUpdateListener = listener
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null) {
            return false
        }
        // The runtime classes must match exactly, so two different subclasses are never equal,
        // even with identical fields.
        if (other::class.java != javaClass) {
            return false
        }
        val rhs = other as Printer
        // Brand and connection type compare as text, ignoring case, and two nulls count as equal.
        // The MAC must match exactly, case included.
        return mBrand?.toString().equals(rhs.mBrand?.toString(), ignoreCase = true) &&
                mConnectionType?.name.equals(rhs.mConnectionType?.name, ignoreCase = true) &&
                mMacAddress == rhs.mMacAddress
    }

    override fun hashCode(): Int {
        // The brand is lowercased so the hash agrees with the case-insensitive brand check in
        // equals. With all three fields null, the result is 31 * (31 * 217) = 208537.
        var result = 217 + (mBrand?.toString().orEmpty().lowercase(Locale.getDefault()).hashCode())
        result = 31 * result + (mConnectionType?.hashCode() ?: 0)
        return 31 * result + (mMacAddress?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return ("$TAG (Brand=$mBrand, Name=$mName, MAC Address= $mMacAddress, IP=$mIpAddress, Connection Type = $mConnectionType, PortName=$mPortName, Port Num=$mPortNumber)")
    }

    /* Printers Sorted by Display Names
     * If Display Names are Equal, prioritize MAC Address
     */
    override fun compareTo(other: Printer): Int {
        // For two printers both labelled "Star TSP100", one with a null MAC sorts before one with
        // a MAC, and two null MACs compare as equal.
        var comparison = displayName.compareTo(other.displayName)
        if (comparison == 0) { // Check by MAC Address, if display names are same
            val addr = mMacAddress
            val otherAddr = other.mMacAddress
            if (addr != null && otherAddr != null) {
                comparison = addr.compareTo(otherAddr)
            } else if (addr != null) {
                comparison = 1 // Null entries first
            } else if (otherAddr != null) {
                comparison = -1 // Null entries first
            }
        }
        return comparison
    }

    fun <P : Printer> notifyStatusUpdate(printer: P, status: PrinterStatus) {
        mStatusUpdateListener?.onStatusUpdated(printer, status)
    }

    interface PrinterStatusUpdatesListener {
        fun onStatusUpdated(printer: Printer, status: PrinterStatus)
    }

    companion object {

        private val TAG = Printer::class.java.simpleName
    }
}
