/*
 * Shows one ready job as a card with its order number, the time since it was created and a
 * customer-pickup tag, and switches between active and inactive colours on each value from a
 * shared Boolean observable. bind stores currentItem, which the click handler, both style methods
 * and the timer all read. Pressing the card applies the inactive style and drops the subscription,
 * and releasing it calls onReset to subscribe again. Pickup jobs use blue colours and all other
 * jobs use green.
 */
package com.jalnolin.android.merchant.jobs.list.cell

import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.jobs.JobFormatter
import com.jalnolin.android.merchant.jobs.JobTags
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.util.DateTimeUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * View Holder for the ready jobs.
 */

class ReadyJobViewHolder(itemView: View,
                         private val flashingObservable: Observable<Boolean>,
                         private val onJobClick: (Job) -> Unit): BaseJobViewHolder(itemView) {

    /**
     * Stays null until bind; until then clicks do nothing, the timer is not updated and both
     * styles use the green text colours.
     */
    private var currentItem: JobListItem? = null

    init {
        // Runs before any bind, so currentItem is null and the green default text colours apply.
        applyInactiveCellStyle()

        // onJobClick fires only when the item, its jobItem and its job are all non-null.
        itemView.setOnClickListener { _ ->
            currentItem?.let { currentItem ->
                 currentItem.jobItem?.let { item ->
                    item.job?.let { job ->
                        onJobClick(job)
                    }
                }
            }
        }

        // flashing pauses while the cell is pressed and resumes on release
        itemView.setOnTouchListener { _, event ->
            when (event.action) {
                // Cancel is handled like release, so a drag off the card still resumes flashing.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    onReset()
                }

                // Setting the inactive style here keeps the card from being left in the active
                // colours while it is held.
                MotionEvent.ACTION_DOWN -> {
                    applyInactiveCellStyle()
                    disposeSubscription()
                }
            }
            // Returning false leaves the event unconsumed, so the click listener still receives
            // the tap.
            false
        }

        // Shows formatHourMinute(0) until a bind or a toggle refreshes the timer.
        itemView.findViewById<TextView>(ViewIds.timerTextView).text = DateTimeUtils.formatHourMinute(0)

    }

    // re-subscribes to the flashing signal, alternating the cell style and refreshing the timer
    override fun onReset() {
        // disposeSubscription runs before disposable is reassigned, so calls from bind flows and
        // from touch release do not leave earlier subscriptions running.
        disposeSubscription()
        // Views must be changed on the main thread, hence observeOn; each emission also refreshes
        // the timer, so the timer advances only as often as the observable emits.
        disposable = flashingObservable.observeOn(AndroidSchedulers.mainThread()).subscribe( { toggle ->
            when (toggle) {
                true -> applyActiveCellStyle()
                false -> applyInactiveCellStyle()
            }
            updateTimerText()
        })
    }

    /**
     * Pickup jobs get the blue accent background and blueDisabledColor text; every other case,
     * including a null item, gets the green background and greenDisabledColor text.
     */
    fun applyActiveCellStyle() {
        currentItem?.let { currentItem ->
            currentItem.jobItem?.let { item ->
                item.job?.let { job ->
                    if (job.isPickupJob) {
                        val cardView = itemView.findViewById<CardView>(ViewIds.itemCellContainer)
                        cardView.setBackground(roundedBlueAccentBackgroundDrawable)
                        itemView.findViewById<TextView>(ViewIds.orderNumberTextView)
                                .setTextColor(blueDisabledColor)
                        itemView.findViewById<TextView>(ViewIds.unconfirmedTextView)
                                .setTextColor(blueDisabledColor)
                        itemView.findViewById<TextView>(ViewIds.timerTextView)
                                .setTextColor(blueDisabledColor)
                        // The return skips the green styling below.
                        return
                    }
                }
            }
        }

        val cardView = itemView.findViewById<CardView>(ViewIds.itemCellContainer)
        cardView.setBackground(roundedGreenDrawable)
        itemView.findViewById<TextView>(ViewIds.orderNumberTextView)
                .setTextColor(greenDisabledColor)
        itemView.findViewById<TextView>(ViewIds.unconfirmedTextView)
                .setTextColor(greenDisabledColor)
        itemView.findViewById<TextView>(ViewIds.timerTextView)
                .setTextColor(greenDisabledColor)
    }

    /**
     * The dark background is set whatever the job is; only the text colour depends on isPickupJob.
     */
    fun applyInactiveCellStyle() {
        val cardView = itemView.findViewById<CardView>(ViewIds.itemCellContainer)
        cardView.setBackground(roundedDarkDrawable)

        currentItem?.let { currentItem ->
            currentItem.jobItem?.let { item ->
                item.job?.let { job ->
                    if (job.isPickupJob) {
                        itemView.findViewById<TextView>(ViewIds.orderNumberTextView)
                                .setTextColor(blueAccentColor)
                        itemView.findViewById<TextView>(ViewIds.unconfirmedTextView)
                                .setTextColor(blueAccentColor)
                        itemView.findViewById<TextView>(ViewIds.timerTextView)
                                .setTextColor(blueAccentColor)
                        return
                    }
                }
            }
        }

        itemView.findViewById<TextView>(ViewIds.orderNumberTextView)
                .setTextColor(greenDefaultColor)
        itemView.findViewById<TextView>(ViewIds.unconfirmedTextView)
                .setTextColor(greenDefaultColor)
        itemView.findViewById<TextView>(ViewIds.timerTextView)
                .setTextColor(greenDefaultColor)
    }

    /**
     * bind does not reapply a style, so the colours keep their last state until the next toggle or
     * touch.
     */
    override fun bind(jobListItem: JobListItem) {
        // Set first, because updateTimerText reads currentItem.
        currentItem = jobListItem

        jobListItem.jobItem?.let { jobItem ->
            jobItem.job?.let { job ->
                val textView = itemView.findViewById<TextView>(ViewIds.orderNumberTextView)
                textView.text = JobFormatter.getOrderNumberText(job, itemView.resources)
                updateTimerText()

                val tagContainer = itemView.findViewById<LinearLayout>(ViewIds.tagItemsContainer)
                // Holders are reused, so old tags are cleared first; without this, tags would pile
                // up across binds.
                tagContainer.removeAllViews()
                if (job.isPickupJob) {
                    addTagView()
                }
            }
        }
    }

    private fun addTagView() {
        val builder = JobTags.Builder(itemView)
        builder.addTag(JobTags.TagType.CUSTOMER_PICKUP)
        val tagView = builder.tagView
        // If the builder yields no tagView, the container stays empty.
        tagView?.let { tag ->
            val tagContainer = itemView.findViewById<LinearLayout>(ViewIds.tagItemsContainer)
            tagContainer.addView(tag)
        }
    }

    private fun updateTimerText() {
        currentItem?.let { currentItem ->
            currentItem.jobItem?.let { item ->
                item.job?.let { job ->
                    val timerDiff = System.currentTimeMillis() - job.mCreatedDate.time
                    val timer = itemView.findViewById<TextView>(ViewIds.timerTextView)
                    timer.text = DateTimeUtils.formatHourMinute(timerDiff)
                }
            }
        }
    }

}
