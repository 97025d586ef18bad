/*
 * Shows a screen where the merchant picks one discount type for a promotion from three cards: a
 * specified price, an amount off or a percent off. Tapping a card opens a SetPromoDiscountDialog
 * for that type. The dialog answers through onDiscountSelected, which restyles the chosen card as
 * selected, stores the type and amount and enables the forward button. The stored selection
 * outlives the view, so onViewCreated repaints every card from it. Back and forward taps are
 * passed to the hosting context, which must implement SetPromoTypeListener.
 */
package com.jalnolin.android.merchant.promos.discount

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.base.BaseFragment
import com.jalnolin.android.merchant.base.models.promos.DiscountType
import com.jalnolin.android.merchant.promos.PromoLogEvent
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton
import java.math.BigDecimal
import javax.inject.Inject

/**
 * Acts as the DiscountSelectionListener that each card's dialog is created with. It keeps at most
 * one selected type and its amount in fields that survive view recreation.
 */
class SetPromoTypeFragment : BaseFragment(), DiscountSelectionListener {

    /**
     * Callbacks to the host activity. onForwardClicked receives the type and amount from the last
     * applied selection.
     */
    interface SetPromoTypeListener {
        fun onForwardClicked(discountType: DiscountType, amount: BigDecimal)
        fun onDiscountTypeBackClicked()
    }

    @Inject
    lateinit var analyticsLogWrapper: AnalyticsTracker
    /**
     * Assigned in onAttach, so the forward and back listeners can only call it once the fragment
     * is attached.
     */
    private lateinit var eventsListener: SetPromoTypeListener
    private lateinit var currencyCode: String
    /**
     * Null until a selection is applied. While it is null, the forward button is disabled and its
     * click does nothing.
     */
    private var discountType: DiscountType? = null
    /**
     * Assigned together with discountType in selectDiscountType, so whenever forward can fire,
     * this holds the chosen amount.
     */
    private var amount = BigDecimal(-1.0)
    /**
     * Formatted amount that is shown bold in the selected card's subtitle. onViewCreated needs it,
     * together with discountType, to restore the selected style.
     */
    private var amountString: String? = null
    /**
     * The most recently opened dialog. onDiscountSelected applies a result only while this dialog
     * is still added.
     */
    private var detailFragment: SetPromoDiscountDialog? = null

    companion object Factory {

        private val TAG = SetPromoTypeFragment::class.java.name

        /**
         * Stores the currency code under "CURRENCY_CODE". onViewCreated reads it back from the
         * same key.
         */
        fun newInstance(currencyCode: String): SetPromoTypeFragment {
            val fragment = SetPromoTypeFragment()
            val bundle = Bundle()
            bundle.putString("CURRENCY_CODE", currencyCode)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Returns TAG, the fully qualified class name.
         */
        fun getClassName() = SetPromoTypeFragment.TAG
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns null when no container is given, because of the safe call.
        return container?.inflate(R.layout.fragment_promotions_create_set_promo_type)
    }

    /**
     * Injects analyticsLogWrapper from the application's component. This must happen before
     * selectDiscountType logs an event.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity!!.application as MerchantApplication).appComponent.inject(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host context must implement the listener. Otherwise attaching fails with a
            // ClassCastException that names both the context and this fragment.
            eventsListener = context as SetPromoTypeListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement " +
                    SetPromoTypeListener::class.java.simpleName + " on " + this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Falls back to "USD" both when the arguments are missing and when the key is absent.
        currencyCode = arguments?.getString("CURRENCY_CODE", "USD") ?: "USD"

        requireView().findViewById<ConstraintLayout>(ViewIds.priceCard).setOnClickListener {
            // Each tap builds a new dialog and replaces the stored reference, so onDiscountSelected
            // checks only the latest one.
            detailFragment = SetPromoDiscountDialog.create(this, DiscountType.SPECIFIED_PRICE, currencyCode)
            detailFragment?.showDialog(fragmentManager, SetPromoDiscountDialog.TAG)
        }

        requireView().findViewById<ConstraintLayout>(ViewIds.amountCard).setOnClickListener {
            detailFragment = SetPromoDiscountDialog.create(this, DiscountType.AMOUNT_DISCOUNT, currencyCode)
            detailFragment?.showDialog(fragmentManager, SetPromoDiscountDialog.TAG)
        }

        requireView().findViewById<ConstraintLayout>(ViewIds.percentCard).setOnClickListener {
            detailFragment = SetPromoDiscountDialog.create(this, DiscountType.PERCENT_DISCOUNT, currencyCode)
            detailFragment?.showDialog(fragmentManager, SetPromoDiscountDialog.TAG)

        }

        // Repaints all cards after view creation. Only the stored type, and only when its amount
        // string is present, gets the selected style. Every other type gets the default style. On
        // first creation discountType is null, so every card shows the default style.
        for (type in DiscountType.values()) {
            val localAmountStr = amountString
            if (type == discountType && localAmountStr != null) {
                selectDiscountType(type, amount, localAmountStr)
            } else {
                resetCardStyle(type)
            }
        }

        requireView().findViewById<ProgressIndicatorButton>(ViewIds.backButton).setOnClickListener {
            eventsListener.onDiscountTypeBackClicked()
        }

        // Forward stays disabled until a type is chosen. onDiscountSelected enables it.
        requireView().findViewById<ProgressIndicatorButton>(ViewIds.forwardButton).isEnabled = discountType != null
        // The click is ignored while no type is selected.
        requireView().findViewById<ProgressIndicatorButton>(ViewIds.forwardButton).setOnClickListener {
            discountType?.let { type ->
                eventsListener.onForwardClicked(type, amount)
            }
        }
    }

    /**
     * Restores one card to its unselected look and its plain subtitle. textRes starts as the price
     * subtitle, and the amount and percent branches replace it. UNKNOWN returns without touching
     * any view.
     */
    private fun resetCardStyle(discountType: DiscountType) {
        context?.let { ctx ->
            var card: ConstraintLayout? = null
            var title: TextView? = null
            var subtitle: TextView? = null
            var arrow: ImageView? = null
            var textRes = R.string.mp_create_type_price_subtitle

            when (discountType) {
                DiscountType.UNKNOWN -> return
                DiscountType.SPECIFIED_PRICE -> {
                    card = view?.findViewById(ViewIds.priceCard)
                    title = view?.findViewById(ViewIds.priceTitle)
                    subtitle = view?.findViewById(ViewIds.priceSubtitle)
                    arrow = view?.findViewById(ViewIds.priceArrow)
                }
                DiscountType.AMOUNT_DISCOUNT -> {
                    card = view?.findViewById(ViewIds.amountCard)
                    title = view?.findViewById(ViewIds.amountTitle)
                    subtitle = view?.findViewById(ViewIds.amountSubtitle)
                    arrow = view?.findViewById(ViewIds.amountArrow)
                    textRes = R.string.mp_create_type_amount_subtitle
                }
                DiscountType.PERCENT_DISCOUNT -> {
                    card = view?.findViewById(ViewIds.percentCard)
                    title = view?.findViewById(ViewIds.percentTitle)
                    subtitle = view?.findViewById(ViewIds.percentSubtitle)
                    arrow = view?.findViewById(ViewIds.percentArrow)
                    textRes = R.string.mp_create_type_percent_subtitle
                }
            }

            // Styling runs only when all four views are found, so before the view exists, or after
            // it is gone, nothing changes.
            card?.let{ cardRef ->
                title?.let{ titleRef ->
                    subtitle?.let{ subtitleRef ->
                        arrow?.let{ arrowRef ->
                            styleDefaultCard(cardRef, titleRef, subtitleRef, textRes, arrowRef)
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives the card a rounded drawable with the light background and ripple tint, default text
     * colours, a black chevron and the unselected subtitle.
     */
    private fun styleDefaultCard(card: View, title: TextView, subtitle: TextView, @StringRes textRes: Int, arrow: ImageView) {
        context?.let { ctx ->
            val builder = DrawableBuilder.createWithCornerRadius(ctx)
            builder.setStrokeWidth(ContextCompat.getColor(ctx, R.color.divider_default))
            builder.setDefaultColor(ContextCompat.getColor(ctx, R.color.background_light))
            builder.setTintColor(ContextCompat.getColor(ctx, R.color.background_ripple))
            card.background = builder.build()
            title.setTextColor(ContextCompat.getColor(ctx, R.color.text_color_default))
            subtitle.setTextColor(ContextCompat.getColor(ctx, R.color.text_color_secondary))
            subtitle.text = getString(textRes)
            ImageViewCompat.setImageTintList(arrow, ColorStateList.valueOf(Color.BLACK))
            arrow.setImageResource(R.drawable.ic_chevron_small)
        }
    }

    private fun selectDiscountType(discountType: DiscountType, amount: BigDecimal, amountString: String) {
        // Un-highlights the previously selected card first, so at most one card shows the selected
        // style.
        this.discountType?.let { type ->
            resetCardStyle(type) // will early return if unknown
        }

        val card: ConstraintLayout?
        val title: TextView?
        val subtitle: TextView?
        val textRes: Int
        val arrow: ImageView?
        when (discountType) {
            // On UNKNOWN the previous card has already been reset, and the fields and analytics
            // stay unchanged.
            DiscountType.UNKNOWN -> return
            DiscountType.SPECIFIED_PRICE -> {
                card = view?.findViewById(ViewIds.priceCard)
                title = view?.findViewById(ViewIds.priceTitle)
                subtitle = view?.findViewById(ViewIds.priceSubtitle)
                textRes = R.string.mp_create_type_price_subtitle_set
                arrow = view?.findViewById(ViewIds.priceArrow)
            }
            DiscountType.AMOUNT_DISCOUNT -> {
                card = view?.findViewById(ViewIds.amountCard)
                title = view?.findViewById(ViewIds.amountTitle)
                subtitle = view?.findViewById(ViewIds.amountSubtitle)
                textRes = R.string.mp_create_type_amount_subtitle_set
                arrow = view?.findViewById(ViewIds.amountArrow)
            }
            DiscountType.PERCENT_DISCOUNT -> {
                card = view?.findViewById(ViewIds.percentCard)
                title = view?.findViewById(ViewIds.percentTitle)
                subtitle = view?.findViewById(ViewIds.percentSubtitle)
                textRes = R.string.mp_create_type_percent_subtitle_set
                arrow = view?.findViewById(ViewIds.percentArrow)
            }
        }

        // The subtitle resource is formatted with amountString. For example, with a 20-character
        // result and a 5-character amount such as "12.50", the bold span runs from index 14 to 19.
        val builder = SpannableStringBuilder(getString(textRes, amountString))
        // bold the amount, which sits just before the text's last character
        builder.setSpan(StyleSpan(Typeface.BOLD), builder.length - amountString.length - 1, builder.length - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        card?.let{ cardRef ->
            title?.let{ titleRef ->
                subtitle?.let{ subtitleRef ->
                    arrow?.let{ arrowRef ->
                        styleSelectedCard(cardRef, titleRef, subtitleRef, builder, arrowRef)
                    }
                }
            }
        }

        // The fields are stored only after styling, so the reset at the top of this method uses
        // the old type.
        this.discountType = discountType
        this.amount = amount
        this.amountString = amountString

        // Each applied selection logs the amount's BigDecimal string and the enum name. This
        // includes the re-application from onViewCreated.
        val logEvent = PromoLogEvent.Builder()
        logEvent.discountValueText = amount.toString()
        logEvent.discountTypeName = discountType.toString()
        analyticsLogWrapper.trackCreatePromoFlowDiscountTypeSelected(logEvent.build())
    }

    /**
     * Gives the card a green drawable, light title text, the bold-amount subtitle and a white
     * check icon in place of the chevron.
     */
    private fun styleSelectedCard(card: View, title: TextView, subtitle: TextView, subtitleText: SpannableStringBuilder, arrow: ImageView) {
        context?.let{ ctx ->
            val builder = DrawableBuilder.createWithCornerRadius(ctx)
            builder.setTintColor(ContextCompat.getColor(ctx, R.color.indicator_green_disabled_v2))
            builder.setDefaultColor(ContextCompat.getColor(ctx, R.color.indicator_green_default_v2))
            card.background = builder.build()
            title.setTextColor(ContextCompat.getColor(ctx, R.color.text_color_light))
            subtitle.setTextColor(ContextCompat.getColor(ctx, R.color.text_color_tertiary))
            subtitle.text = subtitleText
            ImageViewCompat.setImageTintList(arrow, ColorStateList.valueOf(Color.WHITE))
            arrow.setImageResource(R.drawable.ic_check)
        }
    }

    /**
     * Called by the dialog with the chosen type, the numeric amount and the text to show.
     */
    override fun onDiscountSelected(discountType: DiscountType, amount: BigDecimal, amountString: String) {
        // A submission is applied only while the current dialog is added. Otherwise the selection
        // and button stay unchanged.
        if (detailFragment?.isAdded == true) {
            detailFragment?.dismiss()
            // Resets the chosen card before selectDiscountType resets the previously selected one,
            // so both end up in default style before the new card is highlighted.
            resetCardStyle(discountType)
            selectDiscountType(discountType, amount, amountString)
            requireView().findViewById<ProgressIndicatorButton>(ViewIds.forwardButton).isEnabled = true
        }
    }
}
