/*
 * Serves as the shared base for manifest issue view holders. It reads dimensions and colors from
 * resources on construction, builds the header, footer and card backgrounds eagerly and the issue
 * backgrounds lazily, and turns issues into labels. Subclasses say which issues they show through
 * isSupportedIssue and fill their views in bindItem. setIssues walks an issue list, asks
 * isSupportedIssue which issues apply, formats any currency value and takes the label text from
 * createLabelData, which picks text, background drawable, icon and sometimes a color for each
 * IssueType. filterCustomerIssues, formatTime and applyBottomMargin are separate helpers for
 * subclasses.
 */
package com.jalnolin.android.merchant.jobs.manifest.issues

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.jobs.manifest.issue.item.IssueTypeLabelData
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.service.model.issue.IssueType
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.extensions.gone
import com.jalnolin.android.merchant.util.extensions.show
import java.util.Locale

/**
 * Abstract viewholder class that contains a view and model that can be bound. Provides convenience
 * methods to apply issue specific background and labels
 */
abstract class ManifestIssueViewHolder(view: View) : ManifestBaseViewHolder(view) {

    /**
     * Converted to float because the drawables below pass float radii to setCornerRadii; it is
     * declared before them, so it already holds its value when they are built.
     */
    val cornerRadius = view.resources.getDimensionPixelSize(R.dimen.rounded_corner_radius).toFloat()

    val dividerColor: Int = ContextCompat.getColor(view.context, R.color.divider_default)
    /**
     * Assigned in the init block rather than here; Kotlin requires each of these vals to be set
     * exactly once before construction finishes.
     */
    val backgroundLightColor: Int
    val orderReadyHeaderColor: Int

    /**
     * The warning colors are resolved through itemView on first use only, then cached for the life
     * of this holder; each feeds one or more of the lazy issue drawables below.
     */
    private val orangeWarningColor by lazy {
        ContextCompat.getColor(itemView.context, R.color.orange_warning_indicator_contrast)
    }
    private val redWarningColor by lazy {
        ContextCompat.getColor(itemView.context, R.color.red_warning_indicator_contrast)
    }
    private val greenWarningColor by lazy {
        ContextCompat.getColor(itemView.context, R.color.green_warning_indicator_contrast)
    }
    private val blueWarningColor by lazy {
        ContextCompat.getColor(itemView.context, R.color.blue_warning_indicator_contrast)
    }

    /* Manifest view subclass backgrounds */
    val headerBackground: Drawable
    /**
     * Both are built in init with the light background color; the footer rounds only the last two
     * corners passed to setCornerRadii, while the card has no rounded corners and a larger inset
     * of 10.
     */
    val footerBackground: Drawable
    val cardBackground: Drawable

    /**
     * Drawable used to show an item that is unavailable for today
     */
    private val todayUnavailableDrawable by lazy {
        // Built on first access and then reused for every row this holder binds; it has the same
        // corner pattern and inset as footerBackground, but in orange.
        DrawableBuilder.create(itemView.context).run {
            setDefaultColor(orangeWarningColor)
            setInsetSides(2)
            setCornerRadii(0f, 0f, cornerRadius, cornerRadius)
            setStrokeWidth(dividerColor)
            build()
        }
    }

    /**
     * Drawable used to show out of stock for indefinitely item
     */
    private val indefinitelyUnavailableDrawable by lazy {
        // Same shape as todayUnavailableDrawable but in red; createLabelData also reuses it for
        // the three remove issue types.
        DrawableBuilder.create(itemView.context).run {
            setDefaultColor(redWarningColor)
            setInsetSides(2)
            setCornerRadii(0f, 0f, cornerRadius, cornerRadius)
            setStrokeWidth(dividerColor)
            build()
        }
    }

    /**
     * Background drawable applied by [applyBackground]
     */
    private val backgroundDrawable by lazy {
        // Unlike the label drawables it has no corner radii, and its inset of 10 matches
        // cardBackground, but it is filled with the red warning color.
        DrawableBuilder.create(itemView.context).run {
            setInsetSides(10)
            setDefaultColor(redWarningColor)
            setStrokeWidth(dividerColor)
            build()
        }
    }


    /**
     * Drawable used to indicate menu pricing problems
     */
    private val adjustPriceDrawable by lazy {
        // Green version of the label shape; createLabelData uses it both for wrong prices and for
        // special-instruction price changes.
        DrawableBuilder.create(itemView.context).run {
            setDefaultColor(greenWarningColor)
            setInsetSides(2)
            setCornerRadii(0f, 0f, cornerRadius, cornerRadius)
            setStrokeWidth(dividerColor)
            build()
        }
    }

    /**
     * Blue label background, used only for special instructions that cannot be honored.
     */
    private val cannotFulfillDrawable by lazy {
        DrawableBuilder.create(itemView.context).run {
            setDefaultColor(blueWarningColor)
            setInsetSides(2)
            setCornerRadii(0f, 0f, cornerRadius, cornerRadius)
            setStrokeWidth(dividerColor)
            build()
        }
    }

    /**
     * Also blue, but with the same corner pattern and inset of 8 as headerBackground rather than
     * the footer-style shape of the other labels.
     */
    private val replaceDrawable by lazy {
        DrawableBuilder.create(itemView.context).run {
            setDefaultColor(blueWarningColor)
            setInsetSides(8)
            setCornerRadii(cornerRadius, cornerRadius, 0f, 0f)
            setStrokeWidth(dividerColor)
            build()
        }
    }

    /**
     * Pixel sizes read once at construction; manifestHeaderMargin also serves as the footer bottom
     * margin in applyBottomMargin.
     */
    val manifestHeaderMargin = view.resources.getDimensionPixelSize(R.dimen.manifest_header_margin)
    val nestedOptionSpacer = view.resources.getDimensionPixelSize(R.dimen.manifest_nested_option_spacer)
    val minutePadding = view.resources.getDimensionPixelSize(R.dimen.content_minute_padding)
    val smallPadding = view.resources.getDimensionPixelSize(R.dimen.content_small_padding)
    val itemHeaderPadding = view.resources.getDimensionPixelSize(R.dimen.manifest_item_header_padding)
    val largeSpacer = view.resources.getDimensionPixelSize(R.dimen.views_large_spacer)
    val closeSpacer = view.resources.getDimensionPixelSize(R.dimen.views_close_spacer)

    /**
     * Set at the end of init, after the backgrounds are built.
     */
    val textColorDefault: Int
    val textColorLight: Int
    val textColorSecondary: Int

    /* Register your supported issue type classes for display within the manifest list */
    abstract fun isSupportedIssue(issue: Issue): Boolean

    /* Interface to bind your model to the contents of the view*/
    abstract fun bindItem(item: SharedJobDetailAdapterItem)

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so cornerRadius,
     * dividerColor and the dimension values above are already set when this block runs.
     */
    init {
        val context = view.context
        backgroundLightColor = ContextCompat.getColor(context, R.color.background_light)
        orderReadyHeaderColor = ContextCompat.getColor(context, R.color.orders_ready_order_item_header)

        // The header rounds only the first two corners and uses the order-ready header color with
        // an inset of 8.
        headerBackground = DrawableBuilder.create(itemView.context).run {
            setDefaultColor(orderReadyHeaderColor)
            setCornerRadii(cornerRadius, cornerRadius, 0f, 0f)
            setStrokeWidth(dividerColor)
            setInsetSides(8)
            build()
        }

        footerBackground = DrawableBuilder.create(itemView.context).run {
            setDefaultColor(backgroundLightColor)
            setCornerRadii(0f, 0f, cornerRadius, cornerRadius)
            setStrokeWidth(dividerColor)
            setInsetSides(2)
            build()
        }

        cardBackground = DrawableBuilder.create(itemView.context).run {
            setDefaultColor(backgroundLightColor)
            setCornerRadii(0f, 0f, 0f, 0f)
            setStrokeWidth(dividerColor)
            setInsetSides(10)
            build()
        }

        view.resources.getDimension(R.dimen.font_21)

        textColorDefault = ContextCompat.getColor(context, R.color.text_color_default)
        textColorLight = ContextCompat.getColor(context, R.color.text_color_light)
        textColorSecondary = ContextCompat.getColor(context, R.color.text_color_secondary)
    }

    /**
     * Assigns the lazily built backgroundDrawable; the first call creates it, and later calls
     * reuse that same instance.
     */
    fun applyBackground(view: View) {
        view.background = backgroundDrawable
    }

    /**
     * Method for setting common views in job list item views
     * @param issues - applicable issues for the item view section
     * @param issueTextView - primary textview
     * @param issuePriceTextView - primary price textview
     * @param textColor - color to set all issue specific textviews
     * @param stringResId - override string text with resource
     */
    fun setIssues(issues: List<Issue>?, issueTextView: TextView,
                  issuePriceTextView: TextView,
                  textColor: Int = ContextCompat.getColor(itemView.context, R.color.indicator_red_default),
                  stringResId: Int? = null) {
        // A null list hides both views; an empty list runs the loop zero times and leaves both
        // views as they were, including any visibility set by an earlier bind.
        if (issues != null) {
            // Issues are tried in order, and the loop stops at the first supported issue that
            // yields a label, so that issue decides the final text and color.
            for (issue in issues.filterNotNull()) {
                if (isSupportedIssue(issue)) {
                    issueTextView.show()

                    // The price view is updated before the label is known, so a supported issue
                    // whose label is null still leaves its price shown while the loop moves on.
                    if (issue.currencyValue != null) {
                        // Formatted with the device's default locale and the issue's own currency
                        // type.
                        issuePriceTextView.text = LocaleUtils.formatCurrency(issue.currencyValue, issue.currencyType, Locale.getDefault())
                        issuePriceTextView.show()
                        issuePriceTextView.setTextColor(textColor)
                    } else {
                        issuePriceTextView.gone()
                    }

                    //create unique text values for certain issuetypes
                    val issueType = IssueType.getIssueTypeFromKey(issue.type)
                    // createLabelData returns null for types it does not map; that skips this
                    // issue without breaking, so a later issue can still set the text.
                    val labelData = createLabelData(issueType, issue)

                    if (labelData != null) {
                        // A non-null stringResId replaces only the text; only the text and
                        // textColor are applied to these views, and the label's drawable and icon
                        // are not.
                        issueTextView.text = if (stringResId == null) labelData.text else itemView.context.getString(stringResId)
                        issueTextView.setTextColor(textColor)
                        break
                    }
                } else {
                    // An unsupported issue hides both views, but a later supported issue shows
                    // them again: unsupported then supported with a label ends visible, while
                    // supported without a label then unsupported ends hidden.
                    issueTextView.gone()
                    issuePriceTextView.gone()
                }
            }
        } else {
            issueTextView.gone()
            issuePriceTextView.gone()
        }
    }

    /**
     * Applies layout params to the item view, adding a bottom margin for footers
     * @param footer - role of item, if footer apply bottom margin
     * @param parent - if true, the item wraps its content height and no margin is applied
     */
    fun applyBottomMargin(footer: Boolean, parent: Boolean) {
        // Replaces containerView's layout params on every call, so margins set by an earlier bind
        // do not carry over.
        containerView.layoutParams = if (parent) {
            // A parent row sizes to its content and never gets the footer margin.
            RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        } else {
            // A non-parent row gets a height of 0 pixels, and footer rows also get
            // manifestHeaderMargin as their bottom margin.
            RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0).apply {
                bottomMargin = if (footer) manifestHeaderMargin else 0
            }
        }

    }

    /**
     * Utility method for providing specific issues most useful for jlm viewholders
     * @param item - adapter item to filter
     * @return filtered list to use within the viewholder
     */
    fun filterCustomerIssues(item: SharedJobDetailAdapterItem): MutableList<Issue>? {
        var result: ArrayList<Issue>? = null

        // A null job or null customerIssues leaves result null.
        val customerIssues = item.job?.customerIssues
        if (customerIssues != null) {
            result = ArrayList()
            for (issue in customerIssues) {
                val type = IssueType.getIssueTypeFromKey(issue.type)
                // Only missing-item and modifier-group issues pass; createLabelData labels both
                // through issueTagText.
                if (type == IssueType.ITEM_MISSING || type == IssueType.MODIFIER_GROUP_ISSUE) {
                    result.add(issue)
                }
            }
        }

        // An empty match becomes null, so callers need one null check for nothing to show; for
        // example, two customer issues of other types give null, not an empty list.
        if (result != null && result.isEmpty()) {
            result = null
        }
        return result
    }

    /**
     * Returns a consistently formatted time for merchants, for use in the jlm viewholders.
     *
     * @param epoch milliseconds since epoch.
     * @return merchants friendly formatted date.
     */
    fun formatTime(epoch: Long): String {
        // Under standard date-pattern letters this gives a 12-hour time with no leading zero and
        // an AM/PM marker, for example 1:05 PM.
        val formatter = LocaleUtils.createDateFormat("h:mm a")
        return formatter.format(epoch)
    }

    /**
     * <p>
     * Creates the label data that corresponds to the [IssueType]. This defines the label
     * background, color, and drawable resources for each issue type.
     * </p>
     *
     * @param [issueType] A [IssueType] that represents the type of issue that the [Issue] holds.
     * @return an [IssueTypeLabelData] that has the label background, color and drawable
     */
    fun createLabelData(issueType: IssueType, issue: Issue? = null, itemName: String? = null): IssueTypeLabelData? {
        var issueTypeLabelData: IssueTypeLabelData? = null
        val context = itemView.context

        // Several issue types share a branch; branches that pass a color resource as the fourth
        // argument give the label its own color, while the others pass only text, drawable and
        // icon.
        when (issueType) {
            IssueType.OUT_OF_STOCK_TEMP,
            IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_TEMP -> {
                issueTypeLabelData = IssueTypeLabelData(context.getString(R.string.literal_unavailable_today),
                        todayUnavailableDrawable, R.drawable.ic_item_unavailable)
            }
            IssueType.OUT_OF_STOCK_PERM,
            IssueType.MODIFIER_CHOICE_ISSUE_OUT_OF_STOCK_PERM -> {
                issueTypeLabelData = IssueTypeLabelData(context.getString(R.string.literal_unavailable_indefinitely),
                        indefinitelyUnavailableDrawable, R.drawable.ic_item_unavailable, R.color.indicator_red_default)
            }
            IssueType.MENU_PRICE_WRONG,
            IssueType.MODIFIER_CHOICE_PRICE_WRONG -> {
                issueTypeLabelData = IssueTypeLabelData(context.getString(R.string.literal_adjust_price),
                        adjustPriceDrawable, R.drawable.ic_refresh_arrow, R.color.indicator_green_default)
            }
            IssueType.SPECIAL_INST_CANNOT_HONOR -> {
                issueTypeLabelData = IssueTypeLabelData(context.getString(R.string.literal_cannot_fulfill),
                        cannotFulfillDrawable, R.drawable.ic_out_of_stock)
            }
            IssueType.SPECIAL_INST_PRICE_CHANGE,
            IssueType.MERCHANT_BUYER_UPDATE_SPECIAL_INSTRUCTIONS_PRICE -> {
                issueTypeLabelData = IssueTypeLabelData(context.getString(R.string.literal_add_charge),
                        adjustPriceDrawable, R.drawable.ic_create_box)
            }
            IssueType.ITEM_MISSING,
            IssueType.MODIFIER_GROUP_ISSUE -> {
                // These labels carry only text, chosen from the issue's subType; this is the only
                // branch that reads the issue parameter.
                issueTypeLabelData = IssueTypeLabelData(issueTagText(issue))
            }
            IssueType.MERCHANT_BUYER_ORDER_ITEM_REMOVE,
            IssueType.MERCHANT_BUYER_MODIFIER_REMOVE,
            IssueType.MERCHANT_BUYER_SPECIAL_INSTRUCTIONS_REMOVE -> {
                issueTypeLabelData = IssueTypeLabelData(context.getString(R.string.literal_remove),
                        indefinitelyUnavailableDrawable, R.drawable.ic_delete, R.color.indicator_red_default)
            }
            IssueType.MERCHANT_BUYER_ITEM_REPLACED -> {
                // itemName is read only for this type: when given, it is inserted into the replace
                // label, otherwise the plain replace string is used.
                val text = if (itemName != null) {
                    context.getString(R.string.merchant_to_buyer_issue_replace_label, itemName)
                } else {
                    context.getString(R.string.literal_replace)
                }
                issueTypeLabelData = IssueTypeLabelData(text,
                        replaceDrawable, R.drawable.ic_refresh_arrow, R.color.indicator_blue_default_v2)
            }

            else -> {
                // Unmapped types are logged at debug level and give null, which setIssues treats
                // as a signal to try the next issue.
                Log.d(TAG, "IssueType not yet supported: $issueType")

                issueTypeLabelData = null
            }
        }

        return issueTypeLabelData
    }

    /**
     * A null issue, a null subType or an unmatched key all fall back to the missing-item text, the
     * same string as the first case.
     */
    private fun issueTagText(issue: Issue?): String {
        val context = itemView.context
        val subType = issue?.subType
        return when (subType) {
            IssueType.SUBISSUE_ITEM_NOT_RECEIVED.key ->  context.getString(R.string.jlm_tag_missing_item)
            IssueType.SUBISSUE_MODIFIER_NOT_RECEIVED.key -> context.getString(R.string.jlm_tag_missing_modifier)
            IssueType.SUBISSUE_MISSING_CONDIMENT.key -> context.getString(R.string.jlm_tag_missing_condiment)
            IssueType.SUBISSUE_MISSING_SIDE.key -> context.getString(R.string.jlm_tag_missing_side)
            IssueType.SUBISSUE_MISSING_UTENSILS.key -> context.getString(R.string.jlm_tag_missing_utensil)
            IssueType.SUBISSUE_NON_ORDER_ITEM.key -> context.getString(R.string.jlm_tag_missing_incorrect)
            else -> context.getString(R.string.jlm_tag_missing_item)
        }
    }

    companion object {
        /**
         * Fully qualified class name, used as the log tag in createLabelData.
         */
        private val TAG = ManifestIssueViewHolder::class.java.name
    }
}
