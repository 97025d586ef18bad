/*
 * Binds the header row of a job manifest: the co-order number, a subtitle with the item count or
 * cancellation text, a row of tags in priority order, and a live pickup countdown. bindItem
 * subscribes to the shared countdown stream only when no subscription is held. It then sets
 * isCoOrder from the manifest type. Only after that does it run the tag, style and subtitle
 * helpers, which all read that field. Each subscription is added to the shared CompositeDisposable
 * and stays live until clearCountdownSubscription disposes it, so later binds reuse it.
 */
package com.jalnolin.android.merchant.jobs.manifest.adapter

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.jobs.JobFormatter
import com.jalnolin.android.merchant.jobs.JobTags
import com.jalnolin.android.merchant.jobs.manifest.isCompletedJob
import com.jalnolin.android.merchant.jobs.manifest.issues.ManifestIssueViewHolder
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedJobDetailAdapterItem as SharedJobAdapterItem
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.service.model.place.HandoffType
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.extensions.show
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.item_manifest_header.*

class ManifestHeaderViewHolder(itemView: View, private val compactTags: Boolean, private val countdownSubject: Observable<Long>, private val compositeDisposable: CompositeDisposable) : ManifestIssueViewHolder(itemView) {
    // Lazy, so the color is resolved from the item's context only when the highlight background is
    // first built.
    private val orangeIndicatorColor by lazy {
        ContextCompat.getColor(itemView.context, R.color.indicator_orange_default)
    }
    // Orange fill with only the top two corners rounded and sides inset by 8. It is built once per
    // holder and reused by every cancelled bind.
    private val highlightBackground by lazy {
        val builder = DrawableBuilder.create(itemView.context)
        builder.setDefaultColor(orangeIndicatorColor)
        builder.setCornerRadii(cornerRadius, cornerRadius, 0f, 0f)
        builder.setStrokeWidth(dividerColor)
        builder.setInsetSides(8)
        builder.build()
    }
    // Null means no live countdown subscription: bindItem creates one only in that state, and
    // clearCountdownSubscription returns it to null.
    private var countdownSubscription: Disposable? = null

    init {
        // Default background until the first bind, after which applyHeaderStyle chooses it each
        // time.
        containerView.background = headerBackground
    }
    // Must be assigned in bindItem before shouldShowTags, applyHeaderStyle and getSubtitleText
    // run, because all three branch on it.
    private var isCoOrder = false

    // The container is emptied first so a recycled holder never keeps tags from the previous job.
    // Tags are added highest priority first, which fixes their display order.
    private fun bindTags(job: Job) {
        // clear out views on bind
        manifestHeaderTagContainer?.removeAllViews()

        // Compared case-insensitively against the enum name, so "curbside" and "CURBSIDE" both
        // count.
        val curbside = job.placeHandoffType.equals(HandoffType.CURBSIDE.name, ignoreCase = true)

        val tags = mutableListOf<JobTags.TagType>()

        // highest priority
        if (curbside) tags.add(JobTags.TagType.CURBSIDE_HANDOFF)
        if (job.isPickupJob) tags.add(JobTags.TagType.CUSTOMER_PICKUP)
        if (job.isRoverJob) tags.add(JobTags.TagType.ROVER_PICKUP)

        // utensils
        val utensilsCount = job.order?.utensilCount ?: -1
        // The -1 default marks a missing order or count, so a count of 0 still shows the utensils
        // tag while a missing count does not. Cancelled jobs never show it.
        if (utensilsCount >= 0 && !job.isCancelled) tags.add(JobTags.TagType.UTENSILS)

        // lowest priority
        if (job.isTestJob) tags.add(JobTags.TagType.TRAINING_ORDER)

        // 1 when the curbside tag heads the list, 2 otherwise. For example, a curbside pickup job
        // gives [CURBSIDE_HANDOFF, CUSTOMER_PICKUP, …] and index 1.
        val emphasisIndex = if (curbside) 1 else 2

        JobTags.Builder(containerView).apply {
            setEmphasisFrom(emphasisIndex)
            setUtensilsCount(utensilsCount)
            addTags(tags, compactTags)
        }
                .tagViews
                .forEach {
                    manifestHeaderTagContainer.addView(it)
                }
    }

    // Cancellation wins over item count. A cancelled non-co-order shows the formatted cancellation
    // time, and a cancelled co-order shows a fixed string. Otherwise the count is used as both
    // plural quantity and format argument, e.g. 3 gives the "3 items" form. Null clears the
    // subtitle.
    private fun getSubtitleText(item:SharedJobAdapterItem):String? {
        val isCancelled = item.job?.isCancelled == true
        val itemCount = item.job?.order?.totalItemCount

        return when {
            isCancelled && !isCoOrder -> itemView.resources.getString(R.string.order_header_customer_cancelled, formatTime(item.cancelledJobCreatedTime))
            isCancelled && isCoOrder -> itemView.resources.getString(R.string.co_order_canceled)
            itemCount != null -> itemView.resources.getQuantityString(R.plurals.order_header_num_items, itemCount.toInt(), itemCount.toInt())
            else -> null
        }
    }

    // A null job counts as not cancelled here, but bindItem only calls this when a job exists.
    private fun shouldShowTags(item: SharedJobAdapterItem) = item.job?.isCancelled != true && !isCoOrder

    private fun showCountdown(scheduledPickupTime: Long, showCurbsideHandoffNow: Boolean) {
        // The stream can keep emitting after the holder has left the adapter, so updates to views
        // with no position are dropped.
        if (adapterPosition == RecyclerView.NO_POSITION) return

        manifestHeaderSubtitleDivider.show()
        val countdown = manifestHeaderCountdown.apply { show() }
        countdown.text = when {
            // A positive scheduled time shows an enabled formatted pickup time unless curbside
            // handoff should show. Zero, a negative time or curbside handoff gives the disabled
            // "ready now" text, e.g. an emission of 0 always reads "ready now".
            scheduledPickupTime > 0 && !showCurbsideHandoffNow -> {
                countdown.isEnabled = true
                JobFormatter.formatPickupTime(countdown.context, scheduledPickupTime)
            }
            else -> {
                countdown.isEnabled = false
                countdown.context.getString(R.string.literal_ready_now)
            }
        }
    }

    // Both branches set text colors and the background, so a recycled holder never keeps the
    // cancelled styling.
    private fun applyHeaderStyle(isCancelled : Boolean) {
        containerView.background = when {
            isCancelled && !isCoOrder -> {
                manifestHeaderOrderNumber.setTextColor(textColorLight)
                manifestHeaderSubtitle.setTextColor(textColorLight)
                highlightBackground
            }
            else -> {
                manifestHeaderOrderNumber.setTextColor(textColorDefault)
                manifestHeaderSubtitle.setTextColor(textColorDefault)
                headerBackground
            }
        }
    }

    override fun bindItem(sharedJobAdapterItem: SharedJobAdapterItem) {
        with(containerView) {

            if(countdownSubscription == null) {
                // Curbside state is checked on every emission rather than once at bind, using the
                // item captured when the subscription was made.
                countdownSubscription = countdownSubject.subscribe { countdown ->
                    val showCurbsideHandoff = sharedJobAdapterItem.jobState?.shouldShowCurbsideHandoff(sharedJobAdapterItem.job) ?: false
                    showCountdown(countdown, showCurbsideHandoff)
                }.also {
                    // Registering it lets the owner of the CompositeDisposable dispose every
                    // header's countdown at once.
                    compositeDisposable.add(it)
                }
            }

            isCoOrder = sharedJobAdapterItem.jobManifestType.isCompletedJob

            // Without a job, tags, style and texts are left as the previous bind set them.
            sharedJobAdapterItem.job?.let {
                if (shouldShowTags(sharedJobAdapterItem)) {
                    bindTags(it)
                } else {
                    manifestHeaderTagContainer?.removeAllViews()
                }
                applyHeaderStyle(it.isCancelled)
                manifestHeaderOrderNumber.text = JobFormatter.formatCoOrderNumber(it, context)
                manifestHeaderSubtitle.text = getSubtitleText(sharedJobAdapterItem)
            }
        }
    }

    fun clearCountdownSubscription() {
        countdownSubscription?.dispose()
        countdownSubscription = null
    }

    // Headers never claim issues, whatever the issue.
    override fun isSupportedIssue(itemIssue: Issue) = false
}
