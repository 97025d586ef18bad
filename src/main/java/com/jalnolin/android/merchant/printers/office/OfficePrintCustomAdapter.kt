package com.jalnolin.android.merchant.printers.office

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.pdf.PrintedPdfDocument
import android.util.Log

import com.jalnolin.android.merchant.printers.PrintData
import com.jalnolin.android.merchant.printers.R

import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

class OfficePrintCustomAdapter(context: Context, printData: PrintData, listener: OnPrintResultCallback) : PrintDocumentAdapter() {

    /**
     * Held weakly; if the context has been collected, onLayout, onWrite and drawPage return
     * without calling any callback.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)
    private val printJobName: String = printData.jobName ?: "N/A"
    private val printResultListener = listener

    // Long images might contain multiple pages worth of content, so keep a reference to original to
    // cut up according the content length. [srcBitmap] is the original, larger bitmap (contains multiple pages)
    // that later on gets cut up into one bitmap per page, which are drawn onto the pages written to PDF
    // [pdfDocument] is the PDF document in its entirety that gets written
    // [pages] is the number of pages
    private var srcBitmap : Bitmap = printData.payload.bitmap
    private var pdfDocument: PrintedPdfDocument? = null
    private var pages: Int = 0
    private var printAttributes: PrintAttributes? = null

    companion object {
        private val TAG = OfficePrintCustomAdapter::class.java.simpleName // for logging
        private const val SPILL_FLOW_PX = 12 // number of pixels to cut to make text and breaks between orders flow
        private const val PAGE_HEIGHT_THRESHOLD = 1600 // used to determine number of pages
        private val LEFT_MARGIN  = 8
        private val TOP_MARGIN  = 32
        private val TOP_TEXT_MARGIN = 784
        private val POINTS_IN_INCH = 72
    }

    // Notify the listener once printing has finished
    override fun onFinish() { printResultListener.onPrintFinished() }

    // Calculate the number of pages
    private fun computePageCount(): Int {
        // Rounds up so a partial last page still counts, e.g. a 3500 px tall bitmap gives 3 pages;
        // a zero-height bitmap gives 0, and layout then fails.
        return Math.ceil(srcBitmap.height.toDouble() / PAGE_HEIGHT_THRESHOLD.toDouble()).toInt()
    }

    // Draw the page bitmap and its footer text onto the PDF page
    private fun drawPage(page: PdfDocument.Page, bitmap: Bitmap, pageFooterText: String) {
        val context = contextRef.get() ?: return
        page.canvas.apply {
            // Converts pixels to points: size / density gives inches and times 72 gives points,
            // e.g. 320 px at density 160 is 2 in, or 144 pt. All of this is integer arithmetic.
            drawBitmap(bitmap, null, Rect(LEFT_MARGIN, TOP_MARGIN, LEFT_MARGIN + (bitmap.width * POINTS_IN_INCH / bitmap.density), TOP_MARGIN + (bitmap.height * POINTS_IN_INCH / bitmap.density)), null)

            val textPaint = Paint().apply { textSize = context.resources.getDimension(R.dimen.page_footer_text_size) }
            // The footer sits at a fixed y of 784 points, whatever the page height.
            drawText(pageFooterText, LEFT_MARGIN.toFloat(),TOP_TEXT_MARGIN.toFloat() , textPaint)
        }
    }

    // Cut the bitmap for a single page out of the source bitmap
    private fun getPageBitmap(page: Int) : Bitmap {
        val srcHeight = srcBitmap.height
        val pageOffset = page * PAGE_HEIGHT_THRESHOLD
        // The last page takes only the remainder, e.g. for a 3500 px bitmap, page 2 has offset
        // 3200 and height 300.
        val height = Math.min(srcHeight - pageOffset, PAGE_HEIGHT_THRESHOLD)
        // pages after the first start SPILL_FLOW_PX higher and are that much taller, so content flows across page breaks
        val topSpillOffset = if (pageOffset > 0) SPILL_FLOW_PX else 0
        val bottomSpillHeight = if (topSpillOffset > 0) SPILL_FLOW_PX else 0

        // Moving the top up 12 px and adding 12 px to the height keeps the bottom edge at
        // pageOffset + height, so the slice never reads past the source. For the page above, it
        // reads rows 3188 to 3500.
        return Bitmap.createBitmap(srcBitmap, 0, pageOffset - topSpillOffset, srcBitmap.width, height + bottomSpillHeight)
    }

    override fun onLayout(oldAttributes: PrintAttributes, newAttributes: PrintAttributes, cancellationSignal: CancellationSignal, layoutResultCallback: PrintDocumentAdapter.LayoutResultCallback, extras: Bundle) {
        if (cancellationSignal.isCanceled) {
            layoutResultCallback.onLayoutCancelled()
            printResultListener.onPrintCancelled()
            return
        }
        val context = contextRef.get() ?: return
        // A new document is built on every layout so it matches the latest attributes.
        pdfDocument = PrintedPdfDocument(context, newAttributes)
        printAttributes = newAttributes

        pages = computePageCount()

        if (pages > 0) {
            // The true flag tells the framework that the layout changed.
            PrintDocumentInfo.Builder("$printJobName.pdf")
                             .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                             .setPageCount(pages)
                             .build()
                             .also { info -> layoutResultCallback.onLayoutFinished(info, true) }
        } else {
            layoutResultCallback.onLayoutFailed("Page count calculation failed.")
        }
    }

    override fun onWrite(pageRanges: Array<PageRange>, parcelFileDescriptor: ParcelFileDescriptor, cancellationSignal: CancellationSignal, writeResultCallback: PrintDocumentAdapter.WriteResultCallback) {
        val context = contextRef.get() ?: return
        if (cancellationSignal.isCanceled) {
            writeResultCallback.onWriteCancelled()
            printResultListener.onPrintCancelled()
            // Dropped so no later write reuses a cancelled document.
            pdfDocument?.close()
            pdfDocument = null
            return
        }

        if (pdfDocument == null) {
            printAttributes?.let { pdfDocument = PrintedPdfDocument(context, it) }
        }

        for (i in 0 until pages) {
            pdfDocument?.let { dstPdf ->
                val page = dstPdf.startPage(i)
                // Footer page numbers are 1-based, given as i + 1 of pages.
                val footerPageInfo = context.getString(R.string.print_page_footer, i + 1, pages)

                drawPage(page, getPageBitmap(i), footerPageInfo)
                dstPdf.finishPage(page)
            }
        }

        try {
            pdfDocument?.writeTo(FileOutputStream(parcelFileDescriptor.fileDescriptor))
        } catch (e : IOException) {
            writeResultCallback.onWriteFailed(e.toString())
            // A write failure reaches the listener as a cancellation.
            printResultListener.onPrintCancelled()
            Log.e(TAG, "pdf write failed")
            return
        } finally {
            pdfDocument?.close()
            pdfDocument = null
        }
        writeResultCallback.onWriteFinished(pageRanges)
    }

    interface OnPrintResultCallback {
        fun onPrintFinished()
        fun onPrintCancelled()
    }
}
