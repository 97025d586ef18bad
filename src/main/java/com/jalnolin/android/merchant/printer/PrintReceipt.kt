/*
 * Turns a job or a plain message into a printable receipt by filling inflated XML templates and,
 * alongside, a list of text print lines that mirror the same content. Builder collects the
 * context, job and flags. build(type) then constructs the receipt, and its init forces display
 * density to 1.0. It next calls one build method, which fills a template, collects the lines and
 * stores both in payload through renderLayout. renderLayout measures the view to the paper width,
 * captures a bitmap and restores the original density. So every template inflation and dimension
 * lookup happens while the override is active.
 */
package com.jalnolin.android.merchant.printer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.jobs.JobFormatter
import com.jalnolin.android.merchant.printers.PrintPaperDimens
import com.jalnolin.android.merchant.printers.PrintPayload
import com.jalnolin.android.merchant.printers.PrintPosition
import com.jalnolin.android.merchant.printers.PrintText
import com.jalnolin.android.merchant.printers.PrintTextLine
import com.jalnolin.android.merchant.printers.PrintTextType
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.OrderItem

/**
 * Takes a [Job] and builds a receipt display based on predefined xml constraint layout
 * templates, producing a [PrintPayload] with the rendered bitmap and its print lines.
 */
class PrintReceipt(private val builder: Builder) {
    // Define the current print receipt type
    enum class ReceiptType {CONNECTION,
        TEST_PRINT, AUTO_CONFIRM_ENABLED, REAL_ORDER, CANCELLED_ORDER
    }

    /**
     * Stays null until a build method finishes, and also when the context or job needed by that
     * method is missing. Each build method assigns it exactly once, after rendering.
     */
    var payload: PrintPayload? = null
        private set
    /**
     * Saved in init so that renderLayout can put the device's own density values back once the
     * bitmap has been captured.
     */
    private var originalDensity: kotlin.Float? = null
    private var originalScaledDensity: kotlin.Float? = null

    // Describes how the receipt bitmap was rendered
    var builtFrom: String? = null
        /**
         * Starts as "Drawing Cache" in init. renderLayout changes it to "View Canvas" only when it
         * falls back to drawing on a canvas. describe() reports it.
         */
        private set
    /**
     * Copied from the builder in init. Its width fixes both the layout params and the exact
     * measure width of every receipt template.
     */
    val dimens: PrintPaperDimens

    /**
     * Lazy, so it is first read inside buildOptionGroupView, after init has overridden density.
     * The pixel size is therefore resolved at density 1.0. It falls back to 0 when no context was
     * set.
     */
    private val padding : Int by lazy {
        builder.context?.resources?.getDimensionPixelSize(R.dimen.content_standard_padding) ?: 0
    }

    /**
     * Horizontal margin added per nesting level of option groups. It is an alias of padding, so
     * changing the padding resource also changes nesting indents.
     */
    private val indentStep: Int
        get() = padding

    val copyCount: Int
        get() = builder.copyCount

    val receiptTypeName: String
        get() = builder.receiptType.toString()

    /**
     * dimens must be assigned here because it is a val without an initializer. The density
     * override runs last so that every later inflation in the build methods happens at density
     * 1.0.
     */
    init {
        this.dimens = builder.dimens
        builtFrom = "Drawing Cache"
        overrideDensity(true)
    }

    /**
     * Called with true from init and with false from renderLayout. The true call saves the current
     * density and scaledDensity, then sets density to 1.0. The false call writes the saved values
     * back. Nothing happens when the builder has no context.
     */
    private fun overrideDensity(isBefore: Boolean) {
        val metrics = builder.context?.resources?.displayMetrics
        if (metrics != null) {
            if (isBefore) {
                originalDensity = metrics.density
                originalScaledDensity = metrics.scaledDensity
                metrics.density = 1.0f
                // Keeps the user's font scale while density drops to 1.0. Example: density 2.0 and
                // scaledDensity 2.4 give 2.4 × 1.0 / 2.0 × 1.0 = 1.2, so text stays 1.2 times its
                // base size.
                if (originalDensity != null && originalScaledDensity != null) {
                    metrics.scaledDensity =
                        originalScaledDensity!! * 1.0f / originalDensity!! * metrics.density
                }
            } else {
                // Each value is restored only if it was saved, so a restore without a prior
                // override leaves the metrics as they are.
                if (originalDensity != null) {
                    metrics.density = originalDensity!!
                }
                if (originalScaledDensity != null) {
                    metrics.scaledDensity = originalScaledDensity!!
                }
            }
            // Applies the adjusted values through setTo on the resources' current display metrics.
            builder.context?.resources?.displayMetrics?.setTo(metrics)
        }
    }

    /**
     * Builds the notice receipt for auto-confirm. It prints a brand line, a rule, then the title
     * and message strings, which are also written into the template's two text views. It does
     * nothing without a context.
     */
    private fun buildAutoConfirm() {
        // Get the receiptContainer view from XML resource
        val context = builder.context ?: return
        val layout = inflateReceiptLayout(context, R.layout.layout_receipt_auto_confirm_template)

        // Compose print lines
        val printLines = arrayListOf<PrintTextLine>(buildBrandLine(context, PrintPosition.LEFT_RIGHT))
        // The brand line goes first, with LEFT_RIGHT placement, and the rule separates it from the
        // body.
        printLines.add(PrintTextLine.getHorizontalLine())

        // Compose title view
        val title = context.resources.getString(R.string.ps_literal_auto_confirm_enabled)
        (layout.findViewById<View>(ViewIds.autoConfirmReceiptTitle) as TextView).text = title
        printLines.add(PrintTextLine(textType = PrintTextType.TEXT, textList = listOf(PrintText(content = title))))

        // Compose message view
        val msg = context.resources.getString(R.string.ps_literal_auto_confirm_enabled_msg)
        (layout.findViewById<View>(ViewIds.autoConfirmReceiptMsg) as TextView).text = msg
        printLines.add(PrintTextLine(textType = PrintTextType.TEXT, textList = listOf(PrintText(content = msg))))

        // Generate print payload
        payload = PrintPayload(bitmap = renderLayout(layout, builder.dimens.width), textLines = printLines)
    }

    /**
     * Measures the layout at exactly the paper width with unspecified height, so the height grows
     * to fit all content. It then lays out at the measured size and captures a bitmap. This is
     * also the single point that restores the original density, so it must run once, as the last
     * step of each build.
     */
    private fun renderLayout(layout: ConstraintLayout, width: Int): Bitmap {
        // Adjust the spec for our paper width
        layout.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )

        // Lay it out
        layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)

        // Pre-render bitmap from the drawing cache
        layout.buildDrawingCache(true)

        /**
         * build a bitmap of order from drawingCache. If drawingCache is null, we
         * build the bitmap of order from canvas directly
         */
        var orderBitmap = layout.drawingCache
        // Fallback when the drawing cache returns null. The layout is drawn straight onto a new
        // ARGB_8888 bitmap of the measured size. It is skipped when either measured dimension is
        // 0, since a zero-sized bitmap cannot be created.
        if (orderBitmap == null && layout.measuredHeight > 0 && layout.measuredWidth > 0) {
            orderBitmap =
                Bitmap.createBitmap(layout.measuredWidth, layout.measuredHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(orderBitmap)
            layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)
            layout.draw(canvas)
            // Recorded so describe() shows which capture path produced the bitmap.
            builtFrom = "View Canvas"
        }

        // Restore metrics
        overrideDensity(false)

        return orderBitmap
    }

    /**
     * Builds the cancellation receipt. Its parts are the order title on the brand line, the
     * customer name, the item count and pickup time, and a cancel message carrying the order
     * number. It returns without a payload when the context or job is missing.
     */
    private fun buildCancelled() {
        val context = builder.context ?: return
        val job = builder.job ?: return
        // Inflate receipt container
        val layout = inflateReceiptLayout(context, R.layout.layout_receipt_order_cancelled_template)

        // Compose print lines
        val printLines = arrayListOf<PrintTextLine>()

        // Compose order label view and print line
        val orderLabel = JobFormatter.getOrderTitle(context, job)
        (layout.findViewById<View>(ViewIds.cancelledReceiptOrderLabel) as TextView).text = orderLabel
        // The order label is appended to the brand line, so both print on one line.
        val orderTitle = buildBrandLine(context, PrintPosition.LEFT_RIGHT)
        orderTitle.addText(PrintText(content = orderLabel))
        printLines.add(orderTitle)
        printLines.add(PrintTextLine.getHorizontalLine())

        // Compose customer name label and print line
        val customerName = job.customerName
        (layout.findViewById<View>(ViewIds.cancelledReceiptCustomerNameLabel) as TextView).text = customerName
        printLines.add(PrintTextLine(textType = PrintTextType.TEXT, textList = listOf(PrintText(content = customerName))))

        // Compose items count/pickup time and print line
        val itemCount = job.order.totalItemCount
        // Test jobs show the not-applicable string instead of a ready time.
        val isTestOrder = job.isTestJob
        val pickupTime = if (isTestOrder) context.getString(R.string.literal_na) else job.formattedReadyTime
        // itemCount is passed twice. The first copy picks the plural form (one vs. other) and the
        // second fills the format argument, with pickupTime as the next one.
        val itemPickUpLabel = context.resources.getQuantityString(
            R.plurals.ps_receipt_item_pickup_label,
            itemCount,
            itemCount,
            pickupTime
        )
        (layout.findViewById<View>(ViewIds.cancelledReceiptItemPickupLabel) as TextView).text = itemPickUpLabel
        // Bullets are swapped for '-' only in the printed text. The template's view keeps the
        // original bullet.
        printLines.add(PrintTextLine(textType = PrintTextType.SUBHEAD, textList = listOf(PrintText(content = itemPickUpLabel.replace('•', '-')))))
        printLines.add(PrintTextLine.getHorizontalLine())


        // Compose footer message and print line
        val msg = context.resources.getString(R.string.nf_job_cancel_message, JobFormatter.getOrderNumberText(job, context.resources))

        (layout.findViewById<View>(ViewIds.cancelledReceiptFooterMsg) as TextView).text = msg
        printLines.add(PrintTextLine(textType = PrintTextType.TEXT, textList = listOf(PrintText(content = msg))))

        // Generate print payload
        payload = PrintPayload(bitmap = renderLayout(layout, builder.dimens.width), textLines = printLines)
    }

    /**
     * Builds the full order receipt in a fixed order. The header holds the order number, an
     * optional pickup or training tag, the customer name, the item count and pickup time, and an
     * optional seat location. Then come the utensils, the items with options and notes, the
     * pricing lines and the footer. The print lines are appended in the same order the views are
     * filled.
     */
    private fun buildOrder() {
        val context = builder.context ?: return
        val job = builder.job ?: return
        val shouldShowPrices = builder.showPrices
        // A null footer becomes empty, which hides the footer view below. build() sets a footer
        // before calling this for both REAL_ORDER and TEST_PRINT.
        val footerMsg = builder.footerMessage ?: ""

        // Get the receiptContainer view from XML resource
        val receiptLayout = inflateReceiptLayout(context, R.layout.layout_receipt_order_template)

        // Setup print lines
        val printLines: MutableList<PrintTextLine> = ArrayList<PrintTextLine>()

        // Compose order number view and text line
        var value = JobFormatter.getOrderNumberOrTraining(context, job)
        (receiptLayout.findViewById<View>(R.id.orderLabel) as TextView).text = value
        // As in buildCancelled, the order number shares one print line with the brand text.
        val orderTitle = buildBrandLine(context, PrintPosition.LEFT_RIGHT)
        orderTitle.addText(PrintText(content = value))
        printLines.add(orderTitle)

        // Customer pick up tag will only show on pick up job without in-seat delivery
        val customerPickupTag = receiptLayout.findViewById<View>(R.id.customerPickupTag) as TextView
        // The pickup tag is shown only for a pickup job that is not in-seat delivery. An in-seat
        // pickup job hides it and prints no tag line.
        if (job.isPickupJob && !builder.inSeatDelivery) {
            customerPickupTag.show()
            val pickupTag = context.getString(R.string.jlm_customer_pickup)
            printLines.add(PrintTextLine(textType = PrintTextType.SUBHEAD, textList = listOf(PrintText(content = pickupTag))))
        } else {
            customerPickupTag.hide()
        }

        // Training tag will only show on test job
        val trainingTag = receiptLayout.findViewById<View>(R.id.trainingOrderTag) as TextView
        if (job.isTestJob) {
            trainingTag.show()
            // value is reused. The order-number text set above is already in the view, so
            // overwriting it here only affects this print line.
            value = context.getString(R.string.literal_training_order)
            printLines.add(PrintTextLine(textType = PrintTextType.TEXT, textList = listOf(PrintText(content = value))))
        } else {
            trainingTag.hide()
        }
        // A rule closes the header block whether or not either tag was added.
        printLines.add(PrintTextLine.getHorizontalLine())

        // Customer name
        (receiptLayout.findViewById<View>(R.id.customerNameLabel) as TextView).text = job.customerName
        printLines.add(PrintTextLine(textType = PrintTextType.TEXT, textList = listOf(PrintText(content = job.customerName))))

        // Item Pick up
        val itemPickupLabel = receiptLayout.findViewById<View>(R.id.itemPickupLabel) as TextView
        val itemCount = job.order.totalItemCount
        val isTestOrder = job.isTestJob
        val pickupTime = if (isTestOrder) context.getString(R.string.literal_na) else job.formattedReadyTime
        val itemPickUpLabel = context.resources.getQuantityString(
            R.plurals.ps_receipt_item_pickup_label,
            itemCount,
            itemCount,
            pickupTime
        )
        itemPickupLabel.text = itemPickUpLabel
        // Unlike the cancelled receipt, bullets become '|' in the printed text here.
        printLines.add(PrintTextLine(textType = PrintTextType.SUBHEAD, textList = listOf(PrintText(content = itemPickUpLabel.replace('•', '|')))))

        // In-seat delivery
        val inSeatDeliverLabel = receiptLayout.findViewById<TextView>(R.id.inSeatDelivery)
        // The view is hidden unless in-seat delivery is on and the job has a location text. A line
        // is printed only in that same case.
        inSeatDeliverLabel.showOrHide(builder.inSeatDelivery && job.deliveryLocationText != null)
        if (builder.inSeatDelivery && job.deliveryLocationText != null) {
            job.deliveryLocationText?.let { inSeatDeliverText ->
                inSeatDeliverLabel.text = inSeatDeliverText
                printLines.add(PrintTextLine(textType = PrintTextType.SUBHEAD, textList = listOf(PrintText(content = inSeatDeliverText))))
            }
        }
        printLines.add(PrintTextLine.getHorizontalLine())

        // Build utensil label
        val utensils = job.order.utensilCount
        // A null utensil count leaves the utensil views as the template defines them and prints
        // nothing. A count of 0 prints the "none" string, and any other value uses the plural
        // label.
        if (utensils != null) {
            val utensilCount = utensils.toInt()
            val utensilTextView = receiptLayout.findViewById<View>(R.id.utensilText) as TextView
            val utensilDivider = receiptLayout.findViewById<View>(R.id.utensilDivider)
            val utensilText = if (utensilCount != 0) {
                context.resources
                    .getQuantityString(R.plurals.jlm_utensil_count_label, utensilCount, utensilCount)
            } else {
                context.getString(R.string.jlm_utensil_none_label)
            }
            utensilTextView.text = utensilText
            utensilTextView.show()
            utensilDivider.show()
            printLines.add(PrintTextLine(textType = PrintTextType.TEXT, textList = listOf(PrintText(content = utensilText))))
            printLines.add(PrintTextLine.getHorizontalLine())
        }


        // Setup items container
        val itemsContainer = receiptLayout.findViewById<View>(R.id.itemsContainer) as LinearLayout

        // Add each item(s) to a slot above the price total
        var isFirstItem = true
        // A feed line goes between consecutive items but not before the first one. Each item's own
        // lines (name, option groups, note) are appended inside buildItemView.
        for (orderItem in job.order.unrolledItems) {
            if (!isFirstItem) printLines.add(PrintTextLine.getFeedLine())
            isFirstItem = false
            val itemView = buildItemView(context, orderItem, shouldShowPrices, printLines)
            if (itemView != null) {
                itemsContainer.addView(itemView)
            }
        }
        // This rule is printed even when the job has no items.
        printLines.add(PrintTextLine.getHorizontalLine())

        // Add prices to ledger, if show Prices is true
        val footerDivider = receiptLayout.findViewById<View>(R.id.footerDivider) // Prices divider
        val priceTotalContainer = receiptLayout.findViewById<View>(R.id.priceTotalContainer) as LinearLayout
        // When prices are hidden, both the pricing container and its divider are set to GONE so
        // they take no space. No pricing print lines and no closing rule are added.
        if (shouldShowPrices) {
            priceTotalContainer.visibility = View.VISIBLE
            footerDivider.visibility = View.VISIBLE

            // Adds all pricing line items
            for (pricingLineItem in job.pricingLineItems) {
                // Every pricing line uses the job-level currency, not a currency stored on the
                // line item.
                val itemCurrencyType: String = job.currencyType
                val pricingLineView = buildPricingLineView(
                    context,
                    pricingLineItem,
                    itemCurrencyType,
                    printLines
                )
                if (pricingLineView != null) {
                    priceTotalContainer.addView(pricingLineView)
                }
            }
            printLines.add(PrintTextLine.getHorizontalLine())
        } else {
            priceTotalContainer.visibility = View.GONE
            footerDivider.visibility = View.GONE
        }

        // Show the footer message under divider
        val footer = receiptLayout.findViewById<View>(R.id.footerMsg) as TextView
        // The footer line is centered, unlike the other body lines, which use the default
        // position.
        if(!TextUtils.isEmpty(footerMsg)){
            footer.text = footerMsg
            footer.show()
            printLines.add(PrintTextLine(textType = PrintTextType.TEXT, textList = listOf(PrintText(content = footerMsg)), printPosition = PrintPosition.CENTER))
        } else {
            footer.hide()
        }

        // Generate print payload
        payload = PrintPayload(bitmap = renderLayout(receiptLayout, builder.dimens.width), textLines = printLines)
    }

    /**
     * Builds the CONNECTION receipt. It holds a centered brand line and the builder's receipt
     * message, which becomes empty when not set. The message is also put in the template's text
     * view. Only a context is required.
     */
    private fun buildMessage() {
        val context = builder.context ?: return

        // Get message from builder
        val message = builder.receiptMessage ?: ""

        // Get the receiptContainer view from XML resource
        val receiptLayout = inflateReceiptLayout(context, R.layout.layout_receipt_message_template)

        // Set our custom receipt message
        val receiptMsg = receiptLayout.findViewById<View>(R.id.receiptMessage) as TextView
        receiptMsg.text = message

        // Construct line output
        val printLines = listOf(
            buildBrandLine(context, PrintPosition.CENTER),
            PrintTextLine(
                textType = PrintTextType.TEXT,
                textList = listOf(PrintText(content = message)),
                printPosition = PrintPosition.CENTER
            )
        )

        // Generate print payload
        payload = PrintPayload(bitmap = renderLayout(receiptLayout, builder.dimens.width), textLines = printLines)
    }

    /**
     * Fills one item row with its name and, if prices are shown, its price. It appends the item's
     * print line before recursing into option groups, so the printed order is name, then options,
     * then the special instruction. It always returns the container, which is never null here.
     */
    private fun buildItemView(context:Context, orderItem: OrderItem, shouldShowPrices: Boolean, printLines: MutableList<PrintTextLine>): View? {
        // Inflate our item layout
        val inflater = LayoutInflater.from(context)
        val receiptItem = inflater.inflate(R.layout.layout_receipt_item_template, null /* root */)
        val itemContainer = receiptItem.findViewById<View>(R.id.receiptItemContainer) as ConstraintLayout

        // Create our printing line
        val itemLine = PrintTextLine()

        // Set item name
        val nameTextView = itemContainer.findViewById<View>(R.id.itemName) as TextView
        nameTextView.text = orderItem.name
        // Name and price go on one PrintTextLine: the name as text and the price through
        // priceText.
        itemLine.addText(PrintText(content = orderItem.name))

        // Set price if flag is set
        val priceTextView = itemContainer.findViewById<View>(R.id.itemPrice) as TextView
        if (shouldShowPrices) {
            priceTextView.text = orderItem.currencyPrice.currencyString
            itemLine.priceText = PrintText(content = orderItem.currencyPrice.currencyString)
            priceTextView.show()
        } else {
            priceTextView.hide()
        }

        // Add item line out
        printLines.add(itemLine)

        // Sp-in view
        val optionGroupSpInContainer =
            itemContainer.findViewById<LinearLayout>(R.id.optionGroupSpInContainer)

        // Recursive add option groups
        addOptionGroups(
            context,
            orderItem.optionGroups,
            shouldShowPrices,
            printLines,
            optionGroupSpInContainer,
            0
        )

        // Inflate special instructions
        if (!TextUtils.isEmpty(orderItem.specialInstructions)) {
            // Called only when the item has non-empty special instructions. The resulting view is
            // added after all option groups.
            buildSpecialInstructionView(context, orderItem, shouldShowPrices, printLines)
                ?.let { optionGroupSpInContainer.addView(it) }
        }
        return itemContainer
    }

    /**
     * Walks option groups depth-first. For each group it adds the group's header view, then each
     * option, and right after an option with nested groups it recurses into those groups at
     * indentLevel + 1. Nested group views are appended to the same top-level container, not inside
     * the option's view. So both views and print lines come out in one flat sequence, with nesting
     * shown only by the indicator margin.
     */
    private fun addOptionGroups(
        context: Context,
        optionGroups: List<OrderItem.OptionGroup>,
        shouldShowPrices: Boolean,
        printLines: MutableList<PrintTextLine>,
        spInContainer: LinearLayout,
        indentLevel: Int
    ) {
        for (optionGroup: OrderItem.OptionGroup in optionGroups) {
            val optionGroupView = buildOptionGroupView(context, optionGroup, printLines, indentLevel)
            spInContainer.addView(optionGroupView)

            // Inflate option items under the option group
            val optionGroupItemsContainer =
                optionGroupView?.findViewById<LinearLayout>(R.id.optionGroupItemsContainer)
            // When the inflated group view has no items container, that group's options and any
            // nested groups are skipped.
            if (optionGroupItemsContainer != null) {
                for (option: OrderItem.OptionGroup.Option in optionGroup.options) {
                    val optionView =
                        buildOptionView(context, option, shouldShowPrices, printLines)
                    optionGroupItemsContainer.addView(optionView)

                    // Inflate Nesting Options
                    if (option.nestedOptionGroups.isNotEmpty()) {
                        addOptionGroups(
                            context,
                            option.nestedOptionGroups,
                            shouldShowPrices,
                            printLines,
                            spInContainer,
                            indentLevel + 1
                        )
                    }
                }
            }
        }
    }

    /**
     * Inflates one option-group header and appends a SUBHEAD print line with the group name. The
     * printed buffer is always two spaces, whatever the nesting depth. Only the view's indicator
     * margin grows with the level.
     */
    private fun buildOptionGroupView(context: Context, optionGroup: OrderItem.OptionGroup, printLines: MutableList<PrintTextLine>, indentLevel: Int): View? {
        // Inflate our receipt layout into a view container
        val inflater = LayoutInflater.from(context)
        val receiptItem =
            inflater.inflate(R.layout.layout_receipt_option_group_template, null /* root */)
        val itemContainer =
            receiptItem.findViewById<View>(R.id.optionGroupContainer) as ConstraintLayout

        // Find the views to populate
        val nameTextView = itemContainer.findViewById<View>(R.id.optionGroupName) as TextView
        val indicatorView = itemContainer.findViewById<View>(R.id.indicatorView) as View

        // increment the indentation by one padding step per level
        var indentInPx = 0
        // The margin grows linearly with depth. Level 0 runs no iterations and gives 0. Level 2
        // with a 16 px padding gives 32 px.
        for (i in 1..indentLevel) {
            indentInPx += indentStep
        }

        // Apply the margin on the layout parameters of the View
        val params = indicatorView.layoutParams as ViewGroup.MarginLayoutParams
        // The margin is changed on the existing params object, which is not reassigned to the
        // view.
        params.marginStart = indentInPx
        nameTextView.text = optionGroup.name
        printLines.add(PrintTextLine(textType = PrintTextType.SUBHEAD, textList = listOf(PrintText(content = optionGroup.name, bufferString = "  "))))

        return itemContainer
    }

    /**
     * Inflates one option row. Its print line carries the name with a "| " buffer, and carries the
     * signed price only when prices are shown and the formatted price is not empty. So an option
     * that formats to an empty price prints no price column.
     */
    private fun buildOptionView(context: Context, option: OrderItem.OptionGroup.Option, shouldShowPrices: Boolean, printLines: MutableList<PrintTextLine>): View {
        // Inflate our item layout
        val inflater = LayoutInflater.from(context)
        val optionItem = inflater.inflate(R.layout.layout_receipt_option_item_template, null /* root */)
        val optionContainer = optionItem.findViewById<View>(R.id.optionItemContainer) as ConstraintLayout

        // Create our printing line
        val itemLine = PrintTextLine()

        // Set item name
        val nameTextView = optionContainer.findViewById<View>(R.id.optionItemName) as TextView
        nameTextView.text = option.name
        itemLine.addText(PrintText(content = option.name, bufferString = "| "))

        // Set price if flag is set
        val optionPrice = JobFormatter.formatSignedPrice(option.price, option.currencyType)
        val priceTextView = optionContainer.findViewById<View>(R.id.optionItemPrice) as TextView
        if (shouldShowPrices && !TextUtils.isEmpty(optionPrice)) {
            priceTextView.text = optionPrice
            priceTextView.show()
            itemLine.priceText = PrintText(content = optionPrice)
        } else {
            priceTextView.hide()
        }

        // Add item line out
        printLines.add(itemLine)
        return optionContainer
    }

    // Pricing line items of the job
    private fun buildPricingLineView(
            context: Context,
            pricingLineItem: Job.PricingLineItem,
            itemCurrencyType : String,
            printLines: MutableList<PrintTextLine>
    ): View {
        // Inflate our item layout
        val inflater = LayoutInflater.from(context)
        // Uses the option-item template, so pricing lines share the option rows' two-column
        // layout.
        val priceLineItem = inflater.inflate(R.layout.layout_receipt_option_item_template, null /* root */)
        val priceLineContainer = priceLineItem.findViewById<View>(R.id.optionItemContainer) as ConstraintLayout

        // Create our print line
        val itemLine = PrintTextLine()

        // Set name
        val nameTextView = priceLineContainer.findViewById<View>(R.id.optionItemName) as TextView
        nameTextView.text = pricingLineItem.name
        itemLine.addText(PrintText(content = pricingLineItem.name))

        // Set price
        val priceTextView = priceLineContainer.findViewById<View>(R.id.optionItemPrice) as TextView
        // The value and the job's currency are wrapped in CurrencyPrice so the view and print line
        // show the same formatted string.
        val currencyPrice = CurrencyPrice(pricingLineItem.value, itemCurrencyType)
        priceTextView.text = currencyPrice.currencyString
        itemLine.priceText = PrintText(content = currencyPrice.currencyString)

        // Add item line out
        printLines.add(itemLine)
        return priceLineContainer
    }

    // Sp-in: Special Instruction
    private fun buildSpecialInstructionView(
            context:Context,
            orderItem: OrderItem,
            shouldShowPrices: Boolean,
            printLines: MutableList<PrintTextLine>
    ): View? {
        // Inflate our item layout
        val inflater = LayoutInflater.from(context)
        // Produces two print lines: the customer-note label with a two-space buffer, then the
        // quoted instruction with a "| " buffer and an optional price. The view receives only the
        // quoted instruction and the price, not the label.
        val spInItem = inflater.inflate(R.layout.layout_receipt_sp_in_template, null /* root */)
        val spInContainer = spInItem.findViewById<View>(R.id.spInContainer) as ConstraintLayout

        // Setup Sp-in label
        var value = context.getString(R.string.ps_literal_customer_note)
        printLines.add(PrintTextLine(textType = PrintTextType.TEXT, textList = listOf(PrintText(content = value, bufferString = "  "))))
        val spInLine = PrintTextLine()

        // Set name
        val nameTextView = spInContainer.findViewById<View>(R.id.spInMsg) as TextView
        value = JobFormatter.quoteOrEmpty(orderItem.specialInstructions)
        nameTextView.text = value
        spInLine.addText(PrintText(content = value, bufferString = "| "))

        // Set price
        val priceTextView = spInContainer.findViewById<View>(R.id.spInPrice) as TextView
        value = JobFormatter.formatPrice(orderItem.specialInstructionsPrice)
        // The price is shown and printed only when prices are on and formatting yields a non-empty
        // string.
        if (shouldShowPrices && !TextUtils.isEmpty(value)) {
            priceTextView.text = value
            priceTextView.show()
            spInLine.priceText = PrintText(content = value)
        } else {
            priceTextView.hide()
        }

        // Add item line out
        printLines.add(spInLine)
        return spInContainer
    }

    /**
     * Every receipt type starts its print lines with this BRAND-typed line. Callers choose the
     * alignment, and buildOrder and buildCancelled append the order label to it.
     */
    private fun buildBrandLine(context: Context, position: PrintPosition): PrintTextLine {
        return PrintTextLine(
            textType = PrintTextType.BRAND,
            textList = mutableListOf(PrintText(content = context.getString(R.string.brand_jalnolin))),
            printPosition = position
        )
    }

    /**
     * Inflates a template with no parent, then pulls out its receiptContainer. It enables the
     * drawing cache that renderLayout reads, and gives the container paper-width, wrap-content
     * params. Each template must contain a ConstraintLayout with that id.
     */
    private fun inflateReceiptLayout(context: Context, resId: Int): ConstraintLayout {
        // Inflate order template into a layout container
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(resId, null /* root */)

        // Get the receiptContainer view from XML resource
        val receiptLayout = layout.findViewById<View>(R.id.receiptContainer) as ConstraintLayout

        // Enable our drawing cache to generate a bitmap
        receiptLayout.isDrawingCacheEnabled = true

        // Setup the spec from the paper dimens for the constraint layout
        val layoutParamsOne = ViewGroup.LayoutParams(builder.dimens.width, ViewGroup.LayoutParams.WRAP_CONTENT)
        receiptLayout.layoutParams = layoutParamsOne
        return receiptLayout
    }

    /**
     * Summarizes the receipt for logging. A missing job shows as "null", and builtFrom reflects
     * the capture path used by renderLayout.
     */
    fun describe(): String {
        return ("Job ID: " + builder.job?.uuid
                + ", " + "Receipt Type: " + builder.receiptType
                + ", " + "Built From: " + builtFrom)
    }

    /**
     * Builder for the receipt print object. Encapsulates the job model object, android context, and configuration flags.
     */
    class Builder(receiptDimens: PrintPaperDimens, copyCount: Int) {

        /**
         * Set by either setJobContext or setReceiptMessage; the later call wins. It must be set
         * before build for REAL_ORDER and TEST_PRINT, whose footer lookups dereference it with !!.
         */
        var context: Context? = null
            private set
        var job: Job? = null
            private set
        var showPrices: Boolean = true
            private set
        var inSeatDelivery: Boolean = false
            private set
        var footerMessage: String? = null
            private set
        var receiptMessage: String? = null
            private set
        /**
         * Assigned only inside build, just before the receipt is constructed, so receiptTypeName
         * and describe() can report it.
         */
        var receiptType: ReceiptType? = null
            private set

        var dimens: PrintPaperDimens = receiptDimens
            private set

        var copyCount: Int = copyCount
            private set

        /**
         * Gives order receipts their job, context and the flags for prices and in-seat delivery.
         * Call it before build for every job-based receipt type.
         */
        fun setJobContext(job: Job, context: Context, shouldShowPrices: Boolean, inSeatDelivery: Boolean): Builder {
            this.job = job
            this.context = context
            showPrices = shouldShowPrices
            this.inSeatDelivery = inSeatDelivery
            return this
        }

        fun setFooterMessage(msg: String): Builder {
            footerMessage = msg
            return this
        }

        /**
         * Used for CONNECTION receipts, which need a context and message but no job.
         */
        fun setReceiptMessage(context: Context, receiptMsg: String): Builder {
            this.context = context
            receiptMessage = receiptMsg
            return this
        }

        /**
         * Constructs the receipt first, which overrides density, and then runs the one build
         * method for the type. REAL_ORDER and TEST_PRINT first set the footer from a string
         * resource, replacing any footer set earlier. The same receipt is returned even when the
         * build method exited early and left payload null.
         */
        fun build(receiptType: ReceiptType): PrintReceipt {
            this.receiptType = receiptType
            val receipt = PrintReceipt(this)
            when (receiptType) {
                ReceiptType.CONNECTION -> receipt.buildMessage()
                ReceiptType.REAL_ORDER -> {
                    setFooterMessage(context?.getString(R.string.ps_literal_pre_paid)!!)
                    receipt.buildOrder()
                }
                ReceiptType.TEST_PRINT -> {
                    setFooterMessage(context?.getString(R.string.ps_button_send_test_print)!!)
                    receipt.buildOrder()
                }
                ReceiptType.AUTO_CONFIRM_ENABLED -> receipt.buildAutoConfirm()
                ReceiptType.CANCELLED_ORDER -> receipt.buildCancelled()
                else -> {
                }
            }
            return receipt
        }
    }
}
