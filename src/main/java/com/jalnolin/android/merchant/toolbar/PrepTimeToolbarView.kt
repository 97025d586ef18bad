/*
 * Shows a toolbar button that reflects whether a place is accepting orders and its default prep
 * time, and opens a popup for changing both. bindToolbarInfo picks a ThrottleState from the
 * toolbar info and restyles the button, while showPopup builds popup rows from the state that
 * binding left behind. The popup, the minus and plus listeners and the countdown all read and
 * write the same fields: prepTimeMins, its bounds, accepting and the countdown values. When the
 * popup closes, onPopupDismissed reports only the values that changed, clears the rows and
 * rebinds, so the button returns to its closed-popup look.
 */
package com.jalnolin.android.merchant.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.controlPopupDim
import com.jalnolin.android.merchant.util.extensions.getBorderedBackground
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.util.extensions.isPlaceTypeAlcohol
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.jobs.list.PrepTimeToolbarInfo
import com.jalnolin.android.merchant.storesettings.injection.ThrottleState
import com.jalnolin.android.merchant.util.DateTimeUtils
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.ViewUtils
import com.jalnolin.android.merchant.widgets.ProgressRingDrawable
import java.util.concurrent.TimeUnit
import kotlin.math.max

class PrepTimeToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PopupToolbarView(context, attrs, defStyleAttr) {

    /**
     * Fixed popup width in pixels; PopupPreDrawListener also uses it to shift the popup so its
     * right edge lines up with the toolbar.
     */
    private val popupWidth = resources.getDimensionPixelSize(R.dimen.orders_prep_time_dialog_width)

    private val redDisabledColor = ContextCompat.getColor(context, R.color.indicator_red_disabled)
    private val greenDisabledColor = ContextCompat.getColor(context, R.color.indicator_green_disabled)
    private val backgroundLightColor = ContextCompat.getColor(context, R.color.background_light)
    private val greenColor = ContextCompat.getColor(context, R.color.indicator_green_default_v2)
    private val redAccentColor = ContextCompat.getColor(context, R.color.indicator_red_accent)
    private val textColor = ContextCompat.getColor(context, R.color.text_color_default)

    private val defaultBackground = DrawableBuilder.createWithCornerRadius(context).run {
        setDefaultColor(backgroundLightColor)
        setStrokeWidth(backgroundLightColor)
        setTintColor(backgroundLightColor)
        build()
    }

    private val pausedBackground = DrawableBuilder.createWithCornerRadius(context).run {
        setDefaultColor(redDisabledColor)
        setTintColor(redDisabledColor)
        setStrokeWidth(redDisabledColor)
        build()
    }

    private val resumedBackground = DrawableBuilder.createWithCornerRadius(context).run {
        setDefaultColor(greenDisabledColor)
        setTintColor(greenDisabledColor)
        setStrokeWidth(greenDisabledColor)
        build()
    }

    private val countdownProgressDrawable = ProgressRingDrawable(resources, redAccentColor)
    private val iconProgressDrawable = ProgressRingDrawable(
        resources,
        ContextCompat.getColor(context, R.color.icon_tint_default)
    )

    private val cornerRadius = resources.getDimensionPixelSize(R.dimen.rounded_corner_radius).toFloat()

    private val minusButtonBackground = context.getBorderedBackground(
        0,
        cornerRadius, 0f, cornerRadius, 0f
    )

    private val plusButtonBackground = context.getBorderedBackground(
        1,
        0f, cornerRadius, 0f, cornerRadius
    )

    private val rowBackground = context.getBorderedBackground(
        8,
        cornerRadius, cornerRadius, 0f, 0f
    )

    private val roundedBackground = context.getBorderedBackground(
        0,
        cornerRadius, cornerRadius, cornerRadius, cornerRadius
    )

    private val containerBackground = context.getBorderedBackground(
        0,
        0f, 0f, cornerRadius, cornerRadius
    )

    /**
     * Inflated without attaching to a parent; showPopup fills popupItemsContainer with rows on
     * each opening, and onPopupDismissed empties it.
     */
    private val popupContent: View = inflate(R.layout.layout_prep_time_orders_popup_container, false)
    private val popupItemsContainer = popupContent.findViewById<LinearLayout>(ViewIds.popupItemsContainer)

    /**
     * The final true makes the window focusable, so touches outside close it and its dismiss
     * listener runs.
     */
    private val popupWindow = PopupWindow(
        popupContent,
        popupWidth,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        true
    )

    /**
     * Last state chosen by resolveDisplayState; NONE makes bindToolbarInfo stop before changing
     * any views.
     */
    private var currentState: ThrottleState = ThrottleState.NONE
    private var toolbarInfo: PrepTimeToolbarInfo? = null
    /**
     * Receives the new prep time and the new accepting flag when the popup closes, with null for
     * each value that did not change.
     */
    private var prepTimeChangeListener: ((prepTimeMins: Int?, isAccepting: Boolean?) -> Unit)? = null
    // -1 while no default prep time is known
    private var prepTimeMins = -1
    /**
     * Bounds taken from the first and last entries of the prep time list; the minus and plus
     * buttons stop at them and dim when the value equals one.
     */
    private var minPrepTime = 0
    private var maxPrepTime = 0
    /**
     * Working copy of the accepting flag; a tap on the resume row flips it, and onPopupDismissed
     * compares it with the throttle status.
     */
    private var accepting = false
    /**
     * Milliseconds left in the pause, set by startCountdown and read by the countdown text and
     * progress ring.
     */
    private var countdownMillis = 0L
    /**
     * Full length of a pause, used as the 100% point of the countdown ring; showPopup replaces it
     * with the place's defaultRejectTime in minutes.
     */
    private var rejectTimeMillis = TimeUnit.MINUTES.toMillis(20)
    /**
     * The resume row of the open popup, kept so that countdown ticks can update its countdown
     * text.
     */
    private var popupRow: View? = null

    init {
        addView(inflate(R.layout.layout_prep_time_button, false))
    }

    /**
     * The popup's dismiss listener still runs, so values are reported and the button is rebound as
     * with any other close.
     */
    override fun dismissPopup() {
        popupWindow.dismiss()
    }

    /**
     * The listener is kept until replaced; passing null stops reports.
     */
    fun setDismissListener(prepTimeChangeListener: ((Int?, Boolean?) -> Unit)?) {
        this.prepTimeChangeListener = prepTimeChangeListener
    }

    /**
     * Reports false and opens nothing when the info lacks a place or throttle status; otherwise
     * builds the rows, rebinds, shows the popup under the toolbar layout, starts the auto-dismiss
     * timer and reports true.
     */
    fun showPopup(prepTimeToolbarInfo: PrepTimeToolbarInfo, onOpenAction: (Boolean) -> Unit) {
        if (!prepTimeToolbarInfo.hasPlaceAndThrottleStatus()) {
            onOpenAction(false)
            return
        }

        val place = prepTimeToolbarInfo.place ?: run {
            onOpenAction(false)
            return
        }

        // Set before bindToolbarInfo so resolveDisplayState can choose THROTTLE_PREP_TIME_RESUMED
        // while the popup is open.
        isPopupOpened = true
        rejectTimeMillis = TimeUnit.MINUTES.toMillis(place.defaultRejectTime.toLong())

        // Uses prepTimeMins from an earlier bind, the same value addPopupRow checks, so buttons
        // are only updated when a prep-time row was added; on a first call with -1 there is no
        // row.
        val hasPrepTimeRow = !place.isPlaceTypeAlcohol() && prepTimeMins != -1
        addPopupRow(place.isPlaceTypeAlcohol())
        bindToolbarInfo(prepTimeToolbarInfo)

        with(popupWindow) {
            elevation = popupElevation
            isOutsideTouchable = true
            isClippingEnabled = false
            // Captures this info object, so on dismiss the edited values are compared with the
            // info passed to this call.
            setOnDismissListener { onPopupDismissed(prepTimeToolbarInfo) }

            val layout = findViewById<ConstraintLayout>(ViewIds.prepTimeToolbarView)

            // The position is corrected in a pre-draw pass once the content has been measured; see
            // PopupPreDrawListener.
            contentView.viewTreeObserver.addOnPreDrawListener(
                PopupPreDrawListener(this, layout, this@PrepTimeToolbarView, prepTimeToolbarInfo, onOpenAction)
            )

            showAsDropDown(layout)
            controlPopupDim(false)

            // Without a prep-time row there are no buttons to update.
            if (hasPrepTimeRow) updateButtonStates()

            // Auto-dismisses after DISMISS_DELAY_MILLIS; onPopupDismissed cancels it when the popup
            // closes early.
            dismissHandler.postDelayed(dismissRunnable, DISMISS_DELAY_MILLIS)

            onOpenAction.invoke(true)
        }
    }

    /**
     * Stores the info and state, then copies prep time bounds and the accepting flag into the
     * fields before restyling the button for the chosen state. A paused status restarts the
     * countdown from minutesRemaining, for example 5 minutes gives 300000 ms.
     */
    fun bindToolbarInfo(prepTimeToolbarInfo: PrepTimeToolbarInfo) {
        currentState = resolveDisplayState(prepTimeToolbarInfo)
        toolbarInfo = prepTimeToolbarInfo

        // The info is stored even on an early return, so startCountdown and createResumeRow can
        // still read it.
        if (currentState == ThrottleState.NONE || !prepTimeToolbarInfo.hasPlaceAndThrottleStatus()) return

        val place = prepTimeToolbarInfo.place

        // Alcohol places have no prep-time row, so their prep-time fields keep earlier values.
        if (place != null && place.isPlaceTypeAlcohol().not()) {
            prepTimeToolbarInfo.prepTimeDetails?.apply {
                getDefaultPrepTimeMins()?.also { prepTimeMins = it.toInt() }

                with(getPrepTimeList()) {
                    // first() and last() need a non-empty list and assume it is in ascending
                    // order, e.g. 10..60 gives bounds 10 and 60.
                    minPrepTime = first().toInt()
                    maxPrepTime = last().toInt()
                }
            }
        }

        prepTimeToolbarInfo.throttleStatus?.apply {
            accepting = isAccepting

            if (accepting.not()) {
                startCountdown(TimeUnit.MINUTES.toMillis(minutesRemaining.toLong()))
            }
        }

        when (currentState) {
            ThrottleState.DEFAULT -> {
                setBackground(defaultBackground)
                prepTimeToolbarInfo.prepTimeDetails?.getDefaultPrepTimeMins()?.also {
                    val defaultPrepTimeMins = it.toInt()

                    with(findViewById<TextView>(ViewIds.prepTimeTextView)) {
                        text = formatMinutes(defaultPrepTimeMins)
                        setTextColor(textColor)
                    }

                    updateIcon(R.color.text_color_default, null, false)
                }
            }

            ThrottleState.THROTTLE_PREP_TIME_PAUSED, ThrottleState.THROTTLE_ONLY_PAUSED -> {
                setBackground(pausedBackground)

                with(findViewById<TextView>(ViewIds.prepTimeTextView)) {
                    text = resources.getString(R.string.prep_time_toolbar_orders_paused)
                    setTextColor(redAccentColor)
                }

                updateIcon(null, null, true)
                updateCountdownProgress()
            }

            ThrottleState.THROTTLE_PREP_TIME_RESUMED -> {
                setBackground(resumedBackground)

                with(findViewById<TextView>(ViewIds.prepTimeTextView)) {
                    text = resources.getString(R.string.prep_time_toolbar_adjust_ready_time)
                    setTextColor(greenColor)
                }

                updateIcon(R.color.indicator_green_default_v2, null, false)
            }

            ThrottleState.THROTTLE_ONLY_RESUMED -> {
                setBackground(resumedBackground)

                with(findViewById<TextView>(ViewIds.prepTimeTextView)) {
                    text = resources.getString(R.string.prep_time_toolbar_accepting_orders)
                    setTextColor(greenColor)
                }

                updateIcon(null, R.drawable.ic_accepting_orders, false)
            }

            else -> Unit
        }
    }

    /**
     * A positive value refreshes the countdown text and ring; zero or less hides the countdown,
     * marks the place as accepting and rebinds.
     */
    fun startCountdown(countdownMillis: Long) {
        this.countdownMillis = countdownMillis

        if (countdownMillis > 0L) {
            updateCountdownText()
            updateCountdownProgress()
        } else {
            popupRow?.apply {
                findViewById<TextView?>(ViewIds.prepTimePopupCountdown)?.apply { hide() }
            }

            // Countdown finished: orders are accepted again
            accepting = true
            toolbarInfo?.apply {
                // The status is flipped before rebinding, so bindToolbarInfo skips its
                // startCountdown branch and does not call back into this method.
                throttleStatus?.isAccepting = true
                bindToolbarInfo(this)
            }
        }
    }

    /**
     * Branch order matters: an accepting place with no prep times or of alcohol type is
     * THROTTLE_ONLY_RESUMED even with the popup open. DEFAULT is left only for an accepting,
     * non-alcohol place that has prep times while the popup is closed.
     */
    private fun resolveDisplayState(prepTimeToolbarInfo: PrepTimeToolbarInfo): ThrottleState {
        val place = prepTimeToolbarInfo.place ?: return ThrottleState.NONE
        val status = prepTimeToolbarInfo.throttleStatus ?: return ThrottleState.NONE

        val isOutletAccepting = status.isAccepting
        val isAlcoholOutlet = place.isPlaceTypeAlcohol()
        val nullPrepTimes = prepTimeToolbarInfo.prepTimeDetails == null

        return when {
            isOutletAccepting && (nullPrepTimes || isAlcoholOutlet) -> ThrottleState.THROTTLE_ONLY_RESUMED
            isOutletAccepting && isAlcoholOutlet.not() && isPopupOpened -> ThrottleState.THROTTLE_PREP_TIME_RESUMED
            isOutletAccepting.not() && (nullPrepTimes || isAlcoholOutlet) -> ThrottleState.THROTTLE_ONLY_PAUSED
            isOutletAccepting.not() && isAlcoholOutlet.not() -> ThrottleState.THROTTLE_PREP_TIME_PAUSED
            else -> ThrottleState.DEFAULT
        }
    }

    /**
     * The plural form is picked by the number, so 1 and 15 can use different wording.
     */
    private fun formatMinutes(prepTime: Int): String {
        return resources.getQuantityString(R.plurals.jlm_formatted_number_and_minutes, prepTime, prepTime)
    }

    /**
     * Sends the changed values to the listener, then clears isPopupOpened before rebinding so that
     * an accepting place goes back to DEFAULT rather than THROTTLE_PREP_TIME_RESUMED.
     */
    private fun onPopupDismissed(prepTimeToolbarInfo: PrepTimeToolbarInfo) {
        // Only report values that differ from the current toolbar info
        val prepTimeMins = prepTimeToolbarInfo.prepTimeDetails?.getDefaultPrepTimeMins()?.let {
            // For example, with a default of 20 and an edited value of 25, 25 is reported; with an
            // unchanged 20, null is reported.
            if (it.toInt() != this.prepTimeMins) {
                this.prepTimeMins
            } else {
                null
            }
        }

        val isAccepting = prepTimeToolbarInfo.throttleStatus?.let {
            // A tap on the resume row flips accepting, so only that tap produces a non-null value
            // here.
            if (it.isAccepting != accepting) accepting else null
        }

        prepTimeChangeListener?.invoke(prepTimeMins, isAccepting)

        isPopupOpened = false
        cancelDismiss()
        popupItemsContainer.removeAllViews()
        // Rebinding reads getDefaultPrepTimeMins from this same info, which sets prepTimeMins back
        // to that value.
        bindToolbarInfo(prepTimeToolbarInfo)
    }

    /**
     * Dims a button to 35% alpha at its bound and shows prep time as a ring share of an hour, for
     * example 30 minutes gives 30 * 100 / 60 = 50 and 45 gives 75.
     */
    private fun updateButtonStates() {
        popupContent.findViewById<ImageView>(ViewIds.prepTimePopupMinusButton).apply {
            alpha = if (prepTimeMins == minPrepTime) .35f else 1f
        }

        popupContent.findViewById<ImageView>(ViewIds.prepTimePopupPlusButton).apply {
            alpha = if (prepTimeMins == maxPrepTime) .35f else 1f
        }

        popupContent.findViewById<ImageView>(ViewIds.prepTimePopupImageView).apply {
            setImageDrawable(iconProgressDrawable)
        }
        iconProgressDrawable.setProgress(prepTimeMins * 100 / 60)
    }

    /**
     * Checks in a fixed order: a colour tints the clock icon, otherwise a drawable is set,
     * otherwise the countdown ring is shown; when all are null or false the icon is left
     * unchanged.
     */
    private fun updateIcon(@ColorRes colorResId: Int?, @DrawableRes drawableResId: Int?, showCountDown: Boolean) {
        with(findViewById<ImageView>(ViewIds.prepTimeImageView)) {
            if (colorResId != null) {
                setImageDrawable(ViewUtils.getTintedDrawable(context, R.drawable.ic_clock, colorResId))
            } else if (drawableResId != null) {
                findViewById<ImageView>(ViewIds.prepTimeImageView).setImageResource(drawableResId)
            } else if (showCountDown) {
                findViewById<ImageView>(ViewIds.prepTimeImageView).setImageDrawable(countdownProgressDrawable)
                updateCountdownProgress()
            }
        }
    }

    /**
     * Splits countdownMillis into minute and second parts for the format string; nothing is shown
     * while no popup row exists.
     */
    private fun updateCountdownText() {
        val minutes = DateTimeUtils.formatMinutesInHour(countdownMillis)
        val seconds = DateTimeUtils.formatSeconds(countdownMillis)
        val countdownText = resources.getString(
            R.string.prep_time_orders_paused_countdown_format,
            minutes, seconds
        )

        popupRow?.apply {
            findViewById<TextView?>(ViewIds.prepTimePopupCountdown)?.apply { text = countdownText }
        }
    }

    // Share of the reject time that has elapsed, in percent
    private fun updateCountdownProgress() {
        // With 20 minutes of reject time (1200000 ms) and 300000 ms left, (900000 * 100) / 1200000
        // = 75. max keeps the value at zero or above when more time is left than the reject time.
        val progress = ((rejectTimeMillis - countdownMillis) * 100 / rejectTimeMillis).toInt()
        countdownProgressDrawable.setProgress(max(progress, 0))
    }

    /**
     * The prep-time row goes above the resume row and is added only for non-alcohol places with a
     * known prep time; the resume row is always added.
     */
    private fun addPopupRow(isPlaceTypeAlcohol: Boolean) {
        if (isPlaceTypeAlcohol.not() && prepTimeMins != -1) {
            popupItemsContainer.addView(createPrepTimeRow())
        }

        popupRow = createResumeRow(isPlaceTypeAlcohol)
        popupItemsContainer.addView(popupRow)
    }

    /**
     * Each click listener holds this row so it can update the row's text after changing
     * prepTimeMins.
     */
    private fun createPrepTimeRow(): View {
        val row = inflate(R.layout.layout_prep_time_orders_popup_row, false)

        row.background = rowBackground
        row.findViewById<ImageView>(ViewIds.prepTimePopupMinusButton).apply { background = minusButtonBackground }
        row.findViewById<ImageView>(ViewIds.prepTimePopupPlusButton).apply { background = plusButtonBackground }
        row.findViewById<TextView>(ViewIds.prepTimePopupMainText).apply { text = formatMinutes(prepTimeMins) }

        row.findViewById<Group>(ViewIds.prepTimePopupPlusMinusGroup).apply { show() }
        row.findViewById<ImageView>(ViewIds.prepTimePopupMinusButton)
            .setOnClickListener(MinusClickListener(row, this))

        row.findViewById<ImageView>(ViewIds.prepTimePopupPlusButton)
            .setOnClickListener(PlusClickListener(row, this))

        return row
    }

    /**
     * Square top corners when a prep-time row sits above, rounded corners when the row stands
     * alone. The text and icon offer pausing when accepting and resuming when paused.
     */
    private fun createResumeRow(isPlaceTypeAlcohol: Boolean): View {
        val row = inflate(R.layout.layout_prep_time_orders_popup_row, false)

        toolbarInfo?.apply {
            row.background = when {
                isPlaceTypeAlcohol.not() && prepTimeMins != -1 -> containerBackground
                else -> roundedBackground
            }

            throttleStatus?.also {
                when {
                    it.isAccepting ->
                        row.apply {
                            findViewById<TextView>(ViewIds.prepTimePopupMainText).apply {
                                text = resources.getString(R.string.prep_time_toolbar_orders_paused_20_mins)
                            }

                            findViewById<ImageView>(ViewIds.prepTimePopupImageView).apply {
                                setImageResource(R.drawable.ic_pause_orders)
                            }
                        }

                    else ->
                        row.apply {
                            findViewById<TextView>(ViewIds.prepTimePopupMainText).apply {
                                text = resources.getString(R.string.prep_time_toolbar_resume_orders)
                            }

                            findViewById<ImageView>(ViewIds.prepTimePopupImageView).apply {
                                setImageResource(R.drawable.ic_resume_orders)
                            }
                        }
                }

                row.findViewById<TextView>(ViewIds.prepTimePopupCountdown).apply {
                    showOrHide(
                        !it.isAccepting && it.minutesRemaining <= 60
                    )
                }
            }
        }

        // Only the flag flips here; the dismiss listener reports the change through
        // onPopupDismissed.
        row.setOnClickListener {
            accepting = !accepting
            popupWindow.dismiss()
        }

        return row
    }

    /**
     * Steps prepTimeMins down by 5 minutes while it is above the minimum, then refreshes button
     * alpha, the ring and the row text.
     */
    private class MinusClickListener(
        private val row: View,
        private val toolbar: PrepTimeToolbarView
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            if (toolbar.prepTimeMins > toolbar.minPrepTime) {
                toolbar.prepTimeMins -= 5
            }

            toolbar.updateButtonStates()

            row.apply {
                findViewById<TextView>(ViewIds.prepTimePopupMainText)
                    .apply { text = toolbar.formatMinutes(toolbar.prepTimeMins) }
            }
        }
    }

    /**
     * Steps prepTimeMins up by 5 minutes while it is below the maximum, then refreshes the same
     * views as the minus listener.
     */
    private class PlusClickListener(
        private val row: View,
        private val toolbar: PrepTimeToolbarView
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            if (toolbar.prepTimeMins < toolbar.maxPrepTime) {
                toolbar.prepTimeMins += 5
            }

            toolbar.updateButtonStates()

            row.apply {
                findViewById<TextView>(ViewIds.prepTimePopupMainText)
                    .apply { text = toolbar.formatMinutes(toolbar.prepTimeMins) }
            }
        }
    }

    /**
     * Runs once, after the popup content is measured, to move the popup to its final offset with
     * its measured size.
     */
    class PopupPreDrawListener(
        private val window: PopupWindow,
        private val layout: View,
        private val toolbar: PrepTimeToolbarView,
        prepTimeToolbarInfo: PrepTimeToolbarInfo,
        onOpenAction: (Boolean) -> Unit
    ) : ViewTreeObserver.OnPreDrawListener {

        override fun onPreDraw(): Boolean {
            // Removing itself first keeps later draws from moving the popup again.
            window.contentView.viewTreeObserver.removeOnPreDrawListener(this)
            // Align the popup's right edge with the toolbar's right edge
            val xOffset = -(toolbar.popupWidth - toolbar.width)
            val yOffset = toolbar.popupYOffset

            window.update(
                layout,
                xOffset,
                yOffset,
                window.contentView.measuredWidth,
                window.contentView.measuredHeight
            )

            // Returning false cancels this draw pass, so the next frame is drawn at the corrected
            // position.
            return false
        }
    }
}
