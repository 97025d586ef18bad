/*
 * Binds one courier card in the job manifest list: the courier's name, a round photo, an arrival
 * line and, for rover jobs, an action button. bindItem stores the item and applies the lazily
 * built backgrounds. When the item has a job, it fills each view through the private bind helpers.
 * The click listener is attached once in init and reads currentItem when tapped, so it follows
 * whatever item was bound last. Child views are looked up through findCachedViewById, which keeps
 * each found view in a map owned by this holder.
 */
package com.jalnolin.android.merchant.jobs.manifest.adapter

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.jobs.JobState
import com.jalnolin.android.merchant.jobs.manifest.issues.ManifestIssueViewHolder
import com.jalnolin.android.merchant.jobs.manifest.issues.SharedJobDetailAdapterItem
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.RoundedBitmapTransform
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class CourierItemViewHolder(itemView: View, onContactCourierButtonClicked: (jobUuid: String) -> Unit) :
        ManifestIssueViewHolder(itemView) {

    /**
     * Created on the first findCachedViewById call; maps view ids to the views found for them.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Last item passed to bindItem. The button listener reads it at tap time, so it stays null
     * until the first bind.
     */
    private var currentItem: SharedJobDetailAdapterItem? = null
    private val capsuleRadius: Float by lazy {
        itemView.resources.getDimensionPixelSize(R.dimen.default_capsule_radius).toFloat()
    }

    private val iconSize: Int by lazy {
        itemView.resources.getDimensionPixelSize(R.dimen.manifest_courier_icon_size)
    }

    /**
     * Built on first access and then reused by every bind of this holder, so the drawable is
     * created once per holder.
     */
    private val containerBackground by lazy {
        DrawableBuilder.create(itemView.context)
                .setDefaultColor(orderReadyHeaderColor)
                .setCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
                .setStrokeWidth(dividerColor)
                .build()
    }
    private val buttonBackground by lazy {
        DrawableBuilder.create(itemView.context)
                .setDefaultColor(backgroundLightColor)
                .setCornerRadii(capsuleRadius, capsuleRadius, capsuleRadius, capsuleRadius)
                .setStrokeWidth(dividerColor)
                .build()
    }

    init {
        with(itemView) {
            background = cardBackground

            (findCachedViewById(ViewIds.courierItemButton) as TextView).setOnClickListener {
                // Taps do nothing before the first bind, when the bound item has no job, or when
                // the job is not a rover job.
                currentItem?.let { sharedJobAdapterItem ->
                    sharedJobAdapterItem.job?.let { job ->
                        if (job.isRoverJob) {
                            val jobUuid = job.uuid
                            onContactCourierButtonClicked(jobUuid)
                        }
                    }
                }
            }
        }
    }

    private fun setButtonText(isRover: Boolean) = with(itemView) {
        (findCachedViewById(ViewIds.courierItemButton) as TextView).text =
                if (isRover) resources.getString(R.string.literal_help)
                else resources.getString(R.string.literal_contact)
    }

    /**
     * Branches are checked in order and the first match wins. For example, a rover job whose state
     * says the rover is outside shows the rover text even if the courier is also arriving now. A
     * null jobState skips the three state checks.
     */
    private fun bindArrival(job: Job, jobState: JobState?) = with(itemView) {
        (findCachedViewById(ViewIds.courierItemArrivalLabel) as TextView).text =
                if (job.isRoverJob && jobState?.isRoverOutside == true) {
                    context.getString(R.string.jlm_rover_arrives)
                } else if (jobState?.shouldShowCurbsideHandoff(job) == true) {
                    job.courierTransportDisplayStr
                } else if (jobState?.isCourierArrivingNow == true) {
                    context.getString(R.string.orders_arriving_now)
                } else if ((job.pickupEtaMins ?: -1) > 0) {
                    context.getString(R.string.jlm_arriving_in_mins, job.pickupEtaMins)
                } else {
                    context.getString(R.string.jlm_arriving_soon)
                }
    }

    private fun bindImage(job: Job) = with(itemView) {
        if (job.isRoverJob) {
            Picasso.with(itemView.context)
                    .load(R.drawable.ic_rover_thumb_v2)
                    .transform(RoundedBitmapTransform.circle())
                    .fit()
                    .into(findCachedViewById(ViewIds.courierItemImage) as CircleImageView)
        } else {
            // Requests the image variant closest to the icon size in both width and height.
            val courierImageUrl = job.courierImage.resolutionClosestTo(iconSize, iconSize).url
            if (courierImageUrl != null) {
                Picasso.with(itemView.context)
                        .load(courierImageUrl)
                        .placeholder(R.drawable.ic_special_inst_default)
                        .error(R.drawable.ic_special_inst_default)
                        .transform(RoundedBitmapTransform.circle())
                        .fit()
                        .into(findCachedViewById(ViewIds.courierItemImage) as CircleImageView)
            } else {
                // Cancelling first stops a pending load from an earlier bind of this recycled view
                // from later replacing the default image.
                Picasso.with(itemView.context).cancelRequest(findCachedViewById(ViewIds.courierItemImage) as CircleImageView)
                (findCachedViewById(ViewIds.courierItemImage) as CircleImageView)
                        .setImageResource(R.drawable.ic_special_inst_default)
            }
        }
    }

    private fun bindName(job: Job) = with(itemView) {
        if (job.isRoverJob) {
            (findCachedViewById(ViewIds.courierItemName) as TextView)
                    .text = context.getString(R.string.order_tag_rover_pickup_title)
        } else {
            (findCachedViewById(ViewIds.courierItemName) as TextView)
                    .text = job.courierName
        }
    }

    /**
     * When the item has no job, only the backgrounds are set, and the name, image, button and
     * arrival keep what they showed before.
     */
    override fun bindItem(sharedJobAdapterItem: SharedJobDetailAdapterItem) {
        currentItem = sharedJobAdapterItem

        (findCachedViewById(ViewIds.courierItemInnerContainer) as ConstraintLayout)
                .background = containerBackground
        val bindableJobContactActionButton = findCachedViewById(ViewIds.courierItemButton) as TextView
        bindableJobContactActionButton.background = buttonBackground

        sharedJobAdapterItem.job?.let { job ->
            bindName(job)
            bindImage(job)
            // Button visibility and label both follow isRoverJob.
            bindableJobContactActionButton.showOrHide(job.isRoverJob)
            setButtonText(job.isRoverJob)
            bindArrival(job, sharedJobAdapterItem.jobState)
        }
    }

    /**
     * Reports every issue as unsupported.
     */
    override fun isSupportedIssue(itemIssue: Issue) = false

    // Looks up a child view by id and keeps it for later lookups
    fun findCachedViewById(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        // A null result is stored as null, so an id missing from the layout is searched again on
        // each call rather than cached.
        if (view == null) {
            view = itemView.findViewById(id)
            cache[id] = view
        }
        return view
    }

}
