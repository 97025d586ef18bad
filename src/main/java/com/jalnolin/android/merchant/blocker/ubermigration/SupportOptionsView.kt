/*
 * Builds the support options panel: the init block inflates its layout into itself, and child
 * views are looked up lazily on first access after that. bind must be called to make it work,
 * since it sets the nav icon, stores the listener, gives the schedule row a ripple background and
 * installs every click handler. Close and done taps log a dismissal with their own label and call
 * onAction, while the schedule tap logs its own event and calls onOptionScheduleClicked.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.base.ActionCallback
import com.jalnolin.android.merchant.base.NavButtonLayout
import com.jalnolin.android.merchant.util.DrawableBuilder

class SupportOptionsView constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = -1)
    : NavButtonLayout(context, attrs, defStyleAttr) {

    /**
     * Null until bind; handlers call through it null-safely.
     */
    private var listener: SupportOptionsListener? = null

    /**
     * These lookups are only valid after the init block has inflated the layout; each is null if
     * its id is absent, which turns the related styling and handler into no-ops.
     */
    private val topLeftNavButton: ImageView? by lazy {
        findViewById<ImageView>(R.id.optionsTopLeftNavButton)
    }
    private val optionScheduleView: View? by lazy {
        findViewById<View>(R.id.optionSchedule)
    }
    private val doneButtonView: View? by lazy {
        findViewById<View>(R.id.doneButton)
    }

    init {
        this.inflate(R.layout.layout_uber_migration_help, attachToRoot = true)
    }

    interface SupportOptionsListener : ActionCallback {
        fun onOptionScheduleClicked()

    }


    fun bind(
            listener: SupportOptionsView.SupportOptionsListener,
            showNavIcon: Boolean,
            analyticsLogWrapper: AnalyticsTracker
    ) {
        super.setNavIcon(topLeftNavButton, showNavIcon)
        this.listener = listener

        optionScheduleView?.let { scheduleCallView ->
            val buttonBackground =
                    DrawableBuilder
                            .create(scheduleCallView.context)
                            .setDefaultColor(ContextCompat.getColor(scheduleCallView.context, android.R.color.transparent))
                            .setTintColor(ContextCompat.getColor(scheduleCallView.context, R.color.background_ripple))
                            .setMask()
                            .build()
            scheduleCallView.background = buttonBackground
        }


        setListeners(analyticsLogWrapper)

    }

    /**
     * setOnClickListener replaces any earlier handler, so calling bind again leaves one handler
     * per view, each using the newer tracker.
     */
    private fun setListeners(analyticsTracker: AnalyticsTracker) {
        // Close and done report the same dismissal event, told apart only by the label.
        topLeftNavButton?.apply {
            setOnClickListener {
                analyticsTracker.trackUberMigrationHelpDialogDismissed(UberMigrationAnalyticsEvent.Builder().apply {
                    setLabel(label = "X Button")
                }.build())

                this@SupportOptionsView.listener?.apply {
                    onAction()
                }
            }
        }
        doneButtonView?.apply {
            this.setOnClickListener {
                analyticsTracker.trackUberMigrationHelpDialogDismissed(UberMigrationAnalyticsEvent.Builder().apply {
                    setLabel(label = "Done Button")
                }.build())

                this@SupportOptionsView.listener?.apply {
                    onAction()
                }
            }
        }

        optionScheduleView?.apply {
            this.setOnClickListener {
                analyticsTracker.trackUberMigrationScheduleCallClicked()

                this@SupportOptionsView.listener?.apply {
                    onOptionScheduleClicked()
                }
            }
        }

    }

}
