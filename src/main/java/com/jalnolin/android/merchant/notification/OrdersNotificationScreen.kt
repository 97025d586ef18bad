/*
 * Shows a full-width banner for one order event at a time, either a single-action order notice or
 * a two-button blocker prompt. Each public show method records the event in notificationType (and
 * usually the related job), picks an accent and disabled color pair, builds the label text, and
 * then hands off to showOrderNotification or showBlocker. The actual coloring is done by
 * applyActiveTheme and applyInactiveTheme, which read notificationType, job and the color fields,
 * so those must be set before the posted callback runs. Whenever this view itself becomes visible,
 * onVisibilityChanged starts a one-second loop that swaps the two themes while it stays visible,
 * and reports the current type to the listener. The is properties let callers ask which event is
 * on screen.
 */
package com.jalnolin.android.merchant.notification

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.jobs.ArrivalType
import com.jalnolin.android.merchant.jobs.JobEvent
import com.jalnolin.android.merchant.jobs.JobFormatter
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.ViewAnimations
import com.jalnolin.android.merchant.util.extensions.invisible
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.util.extensions.showOrInvisible
import kotlinx.android.synthetic.main.orders_notification_screen.view.*

class OrdersNotificationScreen @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    // Callback fired from onVisibilityChanged each time this view becomes visible, receiving
    // whatever notificationType was set by the most recent show method.
    interface VisibilityChangeListener {
        fun onNotificationTypeChanged(jobEvent: JobEvent)
    }

    // Only showPosSyncErrors fills this list, clearing the previous contents first; jobs exposes
    // the same list read-only, so callers see later changes.
    private val _jobs = mutableListOf<Job>()
    val jobs: List<Job> = _jobs
    // Set by most show methods: null for printer errors and for curbside batches with more than
    // one entry; showOpenPrompt and showUnthrottlePlaceCheck leave the previous value in place.
    var job: Job? = null
        private set
    // Written only by showOpenPrompt and never cleared, so it keeps the last prompt date after
    // other notifications replace it.
    var openPromptDateString: String? = null
        private set
    // Stays UNKNOWN until a show method runs; both theme methods branch on it, so it must be
    // assigned before showOrderNotification or showBlocker posts its callback.
    var notificationType = JobEvent.UNKNOWN
        private set
    var visibilityChangeListener: VisibilityChangeListener? = null

    // Reused as the stroke width of the order number badge border in both themes.
    private val smallEdgePadding: Int = context.resources.getDimensionPixelOffset(R.dimen.cell_parent_small_edge_padding)
    // One builder is kept and mutated on every theme tick: each setStroke call overwrites the
    // previous stroke color before build produces a new drawable.
    private val orderNumberBackgroundBuilder: DrawableBuilder =
        DrawableBuilder.createWithCornerRadius(context).apply { setDefaultColor(ContextCompat.getColor(context, android.R.color.transparent)) }

    // Blocker button backgrounds stay null until buildBackgrounds runs; both blocker entry points
    // call it before showBlocker so the active theme has drawables to assign.
    private var blockerNegativeBackground: Drawable? = null
    private var blockerPositiveBackground: Drawable? = null
    private var alternateNegativeBackground: Drawable? = null
    private var alternatePositiveBackground: Drawable? = null

    // Foreground color in the active theme and background in the inactive one; every show method
    // overwrites it, so the green default only applies before the first call.
    @ColorInt
    private var disabledColor: Int = ContextCompat.getColor(context, R.color.indicator_green_disabled)

    // Background color in the active theme and foreground in the inactive one; paired with
    // disabledColor and reassigned together with it.
    @ColorInt
    private var accentColor: Int = ContextCompat.getColor(context, R.color.indicator_green_default)

    // These four text colors are used only for the blocker buttons; buildBackgrounds reassigns
    // them for each blocker shown.
    @ColorInt
    private var negativeTextColor: Int = Color.WHITE

    @ColorInt
    private var positiveTextColor: Int = Color.WHITE

    @ColorInt
    private var alternateNegativeTextColor: Int = Color.WHITE

    @ColorInt
    private var alternatePositiveTextColor: Int = Color.WHITE

    // The application context must be a MerchantApplication or this cast throws
    // ClassCastException; injection happens before inflation.
    init {
        val app = context.applicationContext as MerchantApplication
        app.appComponent.inject(this)

        // Inflates into this layout, so the synthetic view references used by every other method
        // resolve only after this call.
        inflateLayout(context)
    }

    // Replaces the accent and disabled colors with neutral contrast colors, so a blocker never
    // inherits the palette of the order notice shown before it.
    private fun buildBackgrounds() {
        accentColor = ContextCompat.getColor(context, R.color.background_dark_contrast)
        disabledColor = ContextCompat.getColor(context, R.color.background_light_contrast)

        val contrastColor = ContextCompat.getColor(context, R.color.background_ripple)
        val positiveColor = ContextCompat.getColor(context, R.color.indicator_green_default_v2)
        val positiveContrastColor = ContextCompat.getColor(context, R.color.indicator_green_disabled_v2)

        blockerNegativeBackground = DrawableBuilder.create(context)
                .setCornerRadius(context.resources.getDimension(R.dimen.default_capsule_radius))
                .setTintColor(contrastColor)
                .setDefaultColor(Color.TRANSPARENT)
                .setMask()
                .setStrokeWidth(disabledColor)
                .build()

        // The positive button uses the same colors in both themes, so only the negative button and
        // the texts visibly alternate.
        blockerPositiveBackground = DrawableBuilder.create(context)
                .setCornerRadius(context.resources.getDimension(R.dimen.default_capsule_radius))
                .setTintColor(positiveContrastColor)
                .setDefaultColor(positiveColor)
                .build()

        alternateNegativeBackground = DrawableBuilder.create(context)
                .setCornerRadius(context.resources.getDimension(R.dimen.default_capsule_radius))
                .setTintColor(contrastColor)
                .setDefaultColor(Color.WHITE)
                .build()

        alternatePositiveBackground = DrawableBuilder.create(context)
                .setCornerRadius(context.resources.getDimension(R.dimen.default_capsule_radius))
                .setTintColor(positiveContrastColor)
                .setDefaultColor(positiveColor)
                .build()

        // Negative text follows disabledColor in the active theme and accentColor in the inactive
        // theme, matching how the blocker title and message colors swap.
        negativeTextColor = disabledColor
        positiveTextColor = Color.WHITE

        alternateNegativeTextColor = accentColor
        alternatePositiveTextColor = Color.WHITE
    }

    // Texts are filled immediately, while theming and show are posted to run after the current
    // UI-thread message, once the visibility changes to the groups have been applied.
    private fun showBlocker(title: String, message: String, negativeBtnText: String, positiveBtnText: String) {
        setDefaultLayoutVisible(false)

        blockerTitleText.text = title
        blockerMessageText.text = message
        negativeActionButton.setText(negativeBtnText)
        positiveActionButton.setText(positiveBtnText)

        post {
            applyActiveTheme()
            show()
        }
    }

    // Toggles between the two layouts: true shows the order notice views and hides the two-button
    // group, false the reverse; showOrderNotification then corrects the rover views and order
    // number for the current type.
    private fun setDefaultLayoutVisible(visible: Boolean) {
        dualActionGroup.showOrHide(!visible)
        defaultNotificationGroup.showOrHide(visible)
        unlockRoverTextView.showOrHide(visible)
        roverImageView.showOrHide(visible)
        orderNumberTextView.showOrHide(visible)
    }

    private fun showOpenPromptBlocker() {
        buildBackgrounds()
        showBlocker(
                context.getString(R.string.eon_blocker_open_title),
                context.getString(R.string.eon_blocker_open_message),
                context.getString(R.string.eon_blocker_open_negative_text),
                context.getString(R.string.eon_blocker_open_positive_text)
        )
    }

    // Alternates between the active and inactive theme for as long as the screen is visible.
    private fun postVisibilityUpdate(visible: Boolean) {
        // Each tick applies the theme for the given flag and schedules the next tick with the flag
        // flipped, only while this view is VISIBLE. Example: shown at 0 ms gives active at 1000
        // ms, inactive at 2000 ms, active at 3000 ms; once hidden, the next tick still applies its
        // theme but schedules nothing further.
        postDelayed({
            if (visible) {
                applyActiveTheme()
            } else {
                applyInactiveTheme()
            }

            // Checks only this view's own visibility field, not whether any parent is shown.
            if (this.visibility == View.VISIBLE) {
                postVisibilityUpdate(!visible)
            }
        }, ViewAnimations.oneSecondMillis.toLong())
    }

    // Label and button text are set synchronously; the posted block then decides rover and order
    // number visibility and applies the active theme before showing the view.
    private fun showOrderNotification(text: String, actionText: String) {
        setDefaultLayoutVisible(true)
        orderLabelTextView.text = text
        ordersScreenActionButton.setText(actionText)

        post {
            unlockRoverTextView.showOrHide(notificationType == JobEvent.ROVER_PICKUP)
            roverImageView.showOrInvisible(notificationType == JobEvent.ROVER_PICKUP)

            // The order number is shown only for a rover pickup with a job; every other type hides
            // it, even though the theme methods may still restyle it.
            when (notificationType) {
                JobEvent.ROVER_PICKUP -> {
                    val job = this.job
                    if (job != null) {
                        orderNumberTextView.text = job.orderNumber.toString()
                        orderNumberTextView.show()
                    } else {
                        orderNumberTextView.invisible()
                    }
                }
                else -> orderNumberTextView.invisible()
            }

            applyActiveTheme()
            show()
        }
    }

    // Uses accentColor as the background and disabledColor for foregrounds; applyInactiveTheme is
    // the exact inverse. Blocker types style the two-button group; all other types style the
    // single action button and label, plus the order number badge when a job is set.
    private fun applyActiveTheme() {
        setBackgroundColor(accentColor)

        when (notificationType) {
            JobEvent.OPEN_PROMPT_CHECK,
            JobEvent.UNTHROTTLE_PLACE_CHECK -> {
                blockerTitleText.setTextColor(disabledColor)
                blockerMessageText.setTextColor(disabledColor)

                negativeActionButton.setTextAndProgressIndicatorColor(negativeTextColor)
                negativeActionButton.background = blockerNegativeBackground

                positiveActionButton.setTextAndProgressIndicatorColor(positiveTextColor)
                positiveActionButton.background = blockerPositiveBackground
            }
            else -> {
                ordersScreenActionButton.setTextAndProgressIndicatorColor(accentColor)
                ordersScreenActionButton.setBackgroundStyle(disabledColor, accentColor)
                orderLabelTextView.setTextColor(disabledColor)

                // A new-order notice stops here, leaving the order number badge and rover text
                // with whatever styling they already had.
                if (notificationType == JobEvent.NEW) {
                    return
                }

                val job = this.job
                if (job != null) {
                    orderNumberTextView.apply {
                        // The shared builder is mutated and a fresh background drawable is built
                        // on every tick of the alternation loop.
                        background = orderNumberBackgroundBuilder.apply {
                            setStroke(smallEdgePadding, disabledColor)
                        }.build()

                        setTextColor(disabledColor)
                    }

                    if (notificationType == JobEvent.ROVER_PICKUP) {
                        unlockRoverTextView.setTextColor(disabledColor)
                    }
                }
            }
        }
    }

    // Mirror of applyActiveTheme with accent and disabled colors swapped, and the alternate
    // blocker backgrounds and text colors used instead.
    private fun applyInactiveTheme() {
        setBackgroundColor(disabledColor)

        when (notificationType) {
            JobEvent.OPEN_PROMPT_CHECK,
            JobEvent.UNTHROTTLE_PLACE_CHECK -> {
                blockerTitleText.setTextColor(accentColor)
                blockerMessageText.setTextColor(accentColor)

                negativeActionButton.setTextAndProgressIndicatorColor(alternateNegativeTextColor)
                negativeActionButton.background = alternateNegativeBackground

                positiveActionButton.setTextAndProgressIndicatorColor(alternatePositiveTextColor)
                positiveActionButton.background = alternatePositiveBackground
            }
            else -> {
                ordersScreenActionButton.setTextAndProgressIndicatorColor(disabledColor)
                ordersScreenActionButton.setBackgroundStyle(accentColor, disabledColor)
                orderLabelTextView.setTextColor(accentColor)

                if (notificationType == JobEvent.NEW) {
                    return
                }

                val job = this.job
                if (job != null) {
                    orderNumberTextView.apply {
                        background = orderNumberBackgroundBuilder.apply {
                            setStroke(smallEdgePadding, accentColor)
                        }.build()

                        setTextColor(accentColor)
                    }

                    if (notificationType == JobEvent.ROVER_PICKUP) {
                        unlockRoverTextView.setTextColor(accentColor)
                    }
                }
            }
        }
    }

    private fun inflateLayout(context: Context) =
            View.inflate(context, R.layout.orders_notification_screen, this)

    // Each of these properties compares against the type set by the last show method, so exactly
    // one is true unless the type is UNKNOWN or another JobEvent value.
    val isCanceled
        get() = notificationType == JobEvent.CANCELED

    val isCurbsideHandoff
        get() = notificationType == JobEvent.CURBSIDE_HANDOFF

    val isNewNotification
        get() = notificationType == JobEvent.NEW

    val isOpenPromptCheck
        get() = notificationType == JobEvent.OPEN_PROMPT_CHECK

    val isPosSyncError
        get() = notificationType == JobEvent.POS_SYNC_ERROR

    val isPrinterError
        get() = notificationType == JobEvent.PRINTER_ERROR

    val isRoverPickup
        get() = notificationType == JobEvent.ROVER_PICKUP

    val isUnthrottlePlaceCheck
        get() = notificationType == JobEvent.UNTHROTTLE_PLACE_CHECK

    // A zero count returns before any state changes, so whatever was showing stays. With one order
    // and a job the label names that order; otherwise the plural resource is used, e.g. count 3
    // gives the plural form for 3, and count 1 with a null job gives the plural form for 1.
    fun showCanceledOrders(canceledOrderCount: Int, cancelJob: Job?) {
        if (canceledOrderCount == 0) {
            return
        }

        notificationType = JobEvent.CANCELED
        job = cancelJob

        val screenLabel: String = if (cancelJob != null && canceledOrderCount == 1) {
            resources.getString(R.string.eon_cancel_order_label_with_order_number, JobFormatter.getOrderTitle(context, cancelJob))
        } else {
            resources.getQuantityString(R.plurals.eon_cancel_orders_label, canceledOrderCount, canceledOrderCount)
        }
        val actionText = resources.getString(R.string.jlm_action_view_orders)

        // Colors are assigned before showOrderNotification because its posted block reads them
        // when applying the theme.
        accentColor = ContextCompat.getColor(context, R.color.indicator_orange_default)
        disabledColor = ContextCompat.getColor(context, R.color.indicator_orange_disabled)

        showOrderNotification(screenLabel, actionText)
    }

    fun showCurbsideHandoff(arrivalType: ArrivalType, curbsideNotificationCount: Int, curbsideHandoffJob: Job) {
        notificationType = JobEvent.CURBSIDE_HANDOFF
        // The job is kept only for a single handoff; a batch clears it, so the order number badge
        // is not restyled.
        job = curbsideHandoffJob.takeIf { curbsideNotificationCount == 1 }

        var screenLabel: String? = null

        // Customer and courier arrivals each get a single-order label naming the order or a batch
        // label with the count; any other arrival type yields null.
        val curbsideName = when (arrivalType) {
            ArrivalType.CUSTOMER_HANDOFF -> {
                if (curbsideNotificationCount == 1) {
                    resources.getString(R.string.curbside_handoff_escalated_customer_outside,
                            JobFormatter.getOrderTitle(context, curbsideHandoffJob))
                } else {
                    resources.getString(R.string.curbside_handoff_escalated_customer_outside_batch, curbsideNotificationCount)
                }
            }
            ArrivalType.POSTMATE_HANDOFF -> {
                if (curbsideNotificationCount == 1) {
                    resources.getString(R.string.curbside_handoff_escalated_postmate_outside,
                            JobFormatter.getOrderTitle(context, curbsideHandoffJob))
                } else {
                    resources.getString(R.string.curbside_handoff_escalated_postmate_outside_batch, curbsideNotificationCount)
                }
            }
            else -> {
                // Do nothing.
                null
            }
        }

        // For an arrival type with no label the method returns here, after notificationType and
        // job have already been changed, leaving the displayed text and colors as they were.
        screenLabel = curbsideName ?: return

        accentColor = ContextCompat.getColor(context, R.color.indicator_blue_default)
        disabledColor = ContextCompat.getColor(context, R.color.indicator_blue_disabled)

        val actionText = resources.getString(R.string.jlm_action_view_orders)
        showOrderNotification(screenLabel, actionText)
    }

    fun showNewJob(newJobCount: Int, newJob: Job?) {
        if (newJobCount == 0) {
            return
        }

        notificationType = JobEvent.NEW
        job = newJob

        // A test job always gets the training-order label, whatever newJobCount is; otherwise the
        // plural label uses the count.
        val screenLabel = if (newJob != null && newJob.isTestJob) {
            resources.getString(R.string.new_training_order_notification)
        } else {
            resources.getQuantityString(R.plurals.eon_new_order_label, newJobCount, newJobCount)
        }
        val actionText = resources.getString(R.string.jlm_action_view_orders)

        accentColor = ContextCompat.getColor(context, R.color.indicator_green_default)
        disabledColor = ContextCompat.getColor(context, R.color.indicator_green_disabled)

        showOrderNotification(screenLabel, actionText)
    }

    // Stores the date without using it in the blocker text; callers can read it back through
    // openPromptDateString.
    fun showOpenPrompt(date: String) {
        notificationType = JobEvent.OPEN_PROMPT_CHECK
        openPromptDateString = date
        showOpenPromptBlocker()
    }

    // An empty list returns without changing anything; otherwise the stored list is replaced and
    // its first entry becomes job.
    fun showPosSyncErrors(posSyncErrorJobs: List<Job>) {
        if (posSyncErrorJobs.isEmpty()) {
            return
        }

        notificationType = JobEvent.POS_SYNC_ERROR
        _jobs.clear()
        _jobs.addAll(posSyncErrorJobs)

        job = _jobs[0]

        // Since job was just set from the first list entry, the single-order label is chosen
        // exactly when the list holds one job; a test job is formatted with order number 0 instead
        // of its own.
        val screenLabel = if (job != null && _jobs.size == 1) {
            val orderNumber = if (null != job && job?.isTestJob==true) 0 else job!!.orderNumber
            resources.getString(R.string.eon_pos_sync_failed_label_single, JobFormatter.formatOrderNumber(context, orderNumber))
        } else {
            resources.getString(R.string.eon_pos_sync_failed_label_multiple, _jobs.size)
        }
        val actionText = resources.getString(R.string.jlm_action_view_orders)

        accentColor = ContextCompat.getColor(context, R.color.indicator_red_default)
        disabledColor = ContextCompat.getColor(context, R.color.indicator_red_disabled)

        showOrderNotification(screenLabel, actionText)
    }

    // Clears job, so the theme methods never style the order number badge, and the action reads as
    // a details view rather than an orders view.
    fun showPrinterError() {
        notificationType = JobEvent.PRINTER_ERROR
        job = null

        val screenLabel = resources.getString(R.string.eon_printer_error_label)
        val actionText = resources.getString(R.string.jlm_action_view_details)

        accentColor = ContextCompat.getColor(context, R.color.indicator_red_default)
        disabledColor = ContextCompat.getColor(context, R.color.indicator_red_disabled)

        showOrderNotification(screenLabel, actionText)
    }

    // Rover pickups use yellow on black; showOrderNotification shows this job's order number and
    // the rover views.
    fun showRoverPickup(roverJob: Job) {
        notificationType = JobEvent.ROVER_PICKUP
        job = roverJob

        val screenLabel = resources.getString(R.string.eon_rover_label)
        val actionText = resources.getString(R.string.jlm_action_view_orders)

        accentColor = ContextCompat.getColor(context, R.color.yellow)
        disabledColor = ContextCompat.getColor(context, R.color.black_carbon)

        showOrderNotification(screenLabel, actionText)
    }

    // Unlike showOpenPrompt, this leaves openPromptDateString and job unchanged and only swaps the
    // blocker texts.
    fun showUnthrottlePlaceCheck() {
        notificationType = JobEvent.UNTHROTTLE_PLACE_CHECK

        buildBackgrounds()
        showBlocker(
                context.getString(R.string.eon_unthrottle_check_title),
                context.getString(R.string.eon_unthrottle_check_message),
                context.getString(R.string.eon_unthrottle_check_negative_text),
                context.getString(R.string.eon_unthrottle_check_positive_text)
        )
    }

    // Acts only when this view itself becomes visible, not an ancestor. Each such change starts
    // another alternation loop and notifies the listener of the current type.
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        if (changedView == this && this.visibility == View.VISIBLE) {
            postVisibilityUpdate(true)

            visibilityChangeListener?.onNotificationTypeChanged(notificationType)
        }
    }
}
