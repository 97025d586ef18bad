/*
 * Renders one card in the jobs list: a header showing pickup ETA, courier or curbside status for
 * the first ready job, followed by one inflated row per ready job item. bind picks the header
 * state in a fixed order of precedence, records roverJob, flashing and curbsideHandoff, and then
 * builds the rows. onReset later reads those same fields to decide whether to subscribe to
 * flashingObservable, which switches the header between its active and inactive looks. Training
 * jobs get a countdown that ticks every second and reports the job's uuid through onTestJobExpired
 * when it ends, while taps on a row reach onJobClick.
 */
package com.jalnolin.android.merchant.jobs.list.cell

import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.jobs.JobFormatter
import com.jalnolin.android.merchant.jobs.JobTags
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.util.DateTimeUtils
import com.jalnolin.android.merchant.util.RoundedBitmapTransform
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.util.extensions.showOrInvisible
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * flashingObservable drives the header's active and inactive looks, onJobClick receives the job of
 * a tapped row, and onTestJobExpired receives a training job's uuid when its countdown runs out.
 */
class JobCellViewHolder(
  itemView: View,
  private val flashingObservable: Observable<Boolean>,
  private val onJobClick: (job: Job) -> Unit,
  private val onTestJobExpired: (jobId: String) -> Unit
) : BaseJobViewHolder(itemView) {

  companion object {
    /**
     * Forwards a tap on one row to the holder's onJobClick with the job of that row.
     */
    private class CellClickListener(
      private val jobItem: JobItem,
      index: Int,
      private val holder: JobCellViewHolder,
      items: List<JobItem>,
      hasEta: Boolean
    ) : View.OnClickListener {
      override fun onClick(v: View) {
        holder.onJobClick.invoke(jobItem.job)
      }
    }
  }

  private val context: Context = itemView.context
  private val jobCellsContainer: LinearLayout = itemView.findViewById(ViewIds.jobCellsContainer)
  private val inflater: LayoutInflater = LayoutInflater.from(context)
  /**
   * Kept so the next bind can cancel the countdown of a previously bound training job before this
   * holder is reused.
   */
  private var expiryTimer: CountDownTimer? = null
  /**
   * roverJob, flashing and curbsideHandoff are set by every bind that finds a job, and the
   * header-state methods and onReset read them.
   */
  private var roverJob: Boolean = false
  private var flashing: Boolean = false
  private var curbsideHandoff = false

  private fun bindCourierInfo(job: Job) {
    // Hides the pickup tag and shows the courier group; the ETA text changes here but its colour
    // is left to showActiveEtaState or showInactiveEtaState.
    updatePickupTag(false, true, false)
    setPickupEtaText(itemView.context.getString(R.string.orders_arriving_now), null)

    // Rover jobs show a fixed title and a bundled image instead of the courier's name and photo.
    if (roverJob) {
      itemView.findViewById<TextView>(ViewIds.courierNameTextView).text =
          itemView.context.getString(R.string.order_tag_rover_pickup_title)
      Picasso.with(itemView.context)
          .load(R.drawable.ic_rover_thumb_v2)
          .transform(RoundedBitmapTransform.circle())
          .fit()
          .into(itemView.findViewById<CircleImageView>(ViewIds.courierImageView))
    } else {
      itemView.findViewById<TextView>(ViewIds.courierNameTextView).text = job.courierName
      val courierImageUrl = job.getSmallestCourierImageUrl()
      if (courierImageUrl != null) {
        Picasso.with(itemView.context)
            .load(courierImageUrl)
            .placeholder(R.drawable.ic_special_inst_default)
            .error(R.drawable.ic_special_inst_default)
            .transform(RoundedBitmapTransform.circle())
            .fit()
            .into(itemView.findViewById<CircleImageView>(ViewIds.courierImageView))
      } else {
        // With no URL, any pending load for this recycled image view is cancelled first, so it
        // cannot later overwrite the default image set next.
        Picasso.with(itemView.context).cancelRequest(itemView.findViewById<CircleImageView>(ViewIds.courierImageView))
        itemView.findViewById<CircleImageView>(ViewIds.courierImageView)
            .setImageResource(R.drawable.ic_special_inst_default)
      }
    }
  }

  private fun bindCurbsideHandoff(job: Job) {
    updatePickupTag(false, true, false)
    val isCustomerPickup = job.isPickupJob()

    // A customer pickup means the customer is outside; otherwise the courier is the one waiting.
    val etaText = if (isCustomerPickup) {
      itemView.context.getString(R.string.curbside_handoff_customer_outside)
    } else {
      itemView.context.getString(R.string.curbside_handoff_postmate_outside)
    }
    setPickupEtaText(etaText, null)

    // The picture follows the same choice, and a missing URL falls back to the default image after
    // cancelling any pending load.
    val orderProfileImageUrl = if (isCustomerPickup)
      job.getSmallestCustomerImageUrl() else job.getSmallestCourierImageUrl()
    if (orderProfileImageUrl != null) {
      Picasso.with(itemView.context)
          .load(orderProfileImageUrl)
          .placeholder(R.drawable.ic_special_inst_default)
          .error(R.drawable.ic_special_inst_default)
          .transform(RoundedBitmapTransform.circle())
          .fit()
          .into(itemView.findViewById<CircleImageView>(ViewIds.courierImageView))
    } else {
      Picasso.with(itemView.context).cancelRequest(itemView.findViewById<CircleImageView>(ViewIds.courierImageView))
      itemView.findViewById<CircleImageView>(ViewIds.courierImageView)
          .setImageResource(R.drawable.ic_special_inst_default)
    }
  }

  private fun applyPickupEtaBackground() {
    itemView.findViewById<ConstraintLayout>(ViewIds.pickupEtaContainer).background = greenGreyDrawable
  }

  /**
   * Appends one inflated row per item to jobCellsContainer, which bind has already emptied; hasEta
   * is the header's flashing flag and selects the border colours.
   */
  private fun bindReadyJobCells(items: List<JobItem>, hasEta: Boolean) {
    (0 until items.size).forEach { index ->
      val cell = inflater.inflate(R.layout.layout_ready_job_cell_view, jobCellsContainer, false)
      val atEnd = index == items.size - 1
      val jobItem = items[index]

      cell.findViewById<ConstraintLayout>(ViewIds.jobItemContainer)
          .setOnClickListener(CellClickListener(jobItem, index, this, items, hasEta))
      // The last row gets a bottom-rounded border and the others a flat one; with hasEta, rover
      // jobs use purple and other jobs use contrast, and without it every row uses dark. With
      // three items, rows 0 and 1 are flat and row 2 is rounded.
      cell.findViewById<ConstraintLayout>(ViewIds.jobItemContainer).background = if (atEnd) {
        if (hasEta) {
          if (roverJob) bottomRoundedPurpleBorderDrawable else bottomRoundedContrastBorderDrawable
        } else {
          bottomRoundedDarkBorderDrawable
        }
      } else {
        if (hasEta) {
          if (roverJob) flatPurpleBorderDrawable else flatContrastBorderDrawable
        } else {
          flatDarkBorderDrawable
        }
      }
      // Only the last row drops its divider.
      cell.findViewById<View>(ViewIds.divider).showOrInvisible(show = !atEnd)

      cell.findViewById<TextView>(ViewIds.orderNumberTextView).text = JobFormatter.getOrderNumberText(
          job = jobItem.job,
          resources = itemView.resources
      )
      cell.findViewById<TextView>(ViewIds.customerNameTextView).text = jobItem.job.customerName

      cell.findViewById<LinearLayout>(ViewIds.tagItemsContainer).removeAllViews()

      // Tags go to JobTags.Builder in the order item warning, instructions, training, and their
      // views are appended to the row in that same order.
      val jobTags = mutableListOf<JobTags.TagType>()
      if (jobItem.hasItemWarning) {
        jobTags.add(JobTags.TagType.ITEM_WARNING)
      }
      if (jobItem.hasInstructions) {
        jobTags.add(JobTags.TagType.INSTRUCTIONS)
      }
      if (jobItem.job.isTestJob()) {
        jobTags.add(JobTags.TagType.TRAINING_ORDER)
      }

      val jobTagsBuilder = JobTags.Builder(itemView)
      jobTagsBuilder.addTags(jobTags)
      jobTagsBuilder.tagViews.forEach { tagView ->
        cell.findViewById<LinearLayout>(ViewIds.tagItemsContainer).addView(tagView)
      }

      // The row was inflated without attaching to the container, so it is added to the container
      // only here.
      jobCellsContainer.addView(cell)
    }
  }

  /**
   * Counts down to the order's completedDate in one-second steps. The colour is set at once, but
   * the text is written only on each tick. A date already past gives a non-positive duration,
   * which CountDownTimer finishes straight away.
   */
  private fun startExpiryCountdown(job: Job) {
    val expiryDate = job.order.completedDate
    val millisInFuture = expiryDate.time - System.currentTimeMillis()
    setPickupEtaText(null, textSecondaryColor)
    // Stored so the next bind can cancel it; if it runs out first, onFinish passes the job's uuid
    // to onTestJobExpired.
    expiryTimer = object : CountDownTimer(millisInFuture, TimeUnit.SECONDS.toMillis(1)) {
      override fun onFinish() {
        onTestJobExpired.invoke(job.uuid)
      }

      override fun onTick(millisUntilFinished: Long) {
        val expireText = context.getString(R.string.training_order_expire_in,
            DateTimeUtils.formatMinuteNoPad(millisUntilFinished),
            DateTimeUtils.formatSeconds(millisUntilFinished))
        setPickupEtaText(expireText, null)
      }

    }.start()
  }

  /**
   * A null argument leaves that property as it was, so callers can change only the text or only
   * the colour.
   */
  private fun setPickupEtaText(text: String?, textColor: Int?) {
    itemView.findViewById<TextView>(ViewIds.pickupEtaTextView).run {
      if (text != null) {
        this.text = text
      }
      if (textColor != null) {
        setTextColor(textColor)
      }
    }
  }

  /**
   * pickup controls the tag text view and courier controls the courier group. When the tag is
   * shown, rover wording takes precedence over customer wording; with neither, the tag keeps the
   * text and colour it had before.
   */
  private fun updatePickupTag(pickup: Boolean, courier: Boolean, customer: Boolean) {
    itemView.findViewById<TextView>(ViewIds.pickupTagTextView).showOrHide(pickup)
    itemView.findViewById<Group>(ViewIds.courierGroup).showOrHide(courier)
    if (pickup) {
      val pickupTagTextView = itemView.findViewById<TextView>(ViewIds.pickupTagTextView)
      if (roverJob) {
        pickupTagTextView.text =
            pickupTagTextView.context.getString(R.string.order_tag_rover_pickup_title)
        pickupTagTextView.setTextColor(purpleDefaultColor)
      } else if (customer) {
        pickupTagTextView.text =
            pickupTagTextView.context.getString(R.string.order_tag_customer_pickup_title)
        pickupTagTextView.setTextColor(
            ContextCompat.getColor(pickupTagTextView.context, R.color.indicator_blue_default_v2))
      }
    }
  }

  /**
   * Only flashing or curbside holders listen, based on the flags from the latest bind. Any earlier
   * subscription is disposed before a new one is stored, and emissions are observed on the main
   * thread because they change views.
   */
  override fun onReset() {
    if (flashing || curbsideHandoff) {
      disposeSubscription()
      disposable = (flashingObservable
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe { isFlashing ->
            when {
              isFlashing == true -> showActiveEtaState()
              isFlashing == false -> showInactiveEtaState()
            }
          }
      )
    }
  }

  /**
   * Precedence is curbside, then rover, then the default green; the ETA text and the courier name
   * both switch to the light text colour.
   */
  fun showActiveEtaState() {
    itemView.findViewById<ConstraintLayout>(ViewIds.pickupEtaContainer).background = when {
      curbsideHandoff -> topRoundedBlueBackgroundDrawable
      roverJob -> purpleDefaultDrawable
      else -> greenDefaultDrawable
    }
    val textColor = textLightColor
    setPickupEtaText(null, textColor)
    itemView.findViewById<TextView>(ViewIds.courierNameTextView).setTextColor(textColor)
  }

  /**
   * Uses the same precedence as the active state, each case with its disabled background and a
   * matching accent colour for the ETA text and the courier name.
   */
  fun showInactiveEtaState() {
    when {
      curbsideHandoff -> {
        itemView.findViewById<ConstraintLayout>(ViewIds.pickupEtaContainer).background =
            topRoundedBlueDisabledBorderDrawable
        val textColor = blueAccentColor
        setPickupEtaText(null, textColor)
        itemView.findViewById<TextView>(ViewIds.courierNameTextView).setTextColor(textColor)
      }
      roverJob -> {
        itemView.findViewById<ConstraintLayout>(ViewIds.pickupEtaContainer).background =
            purpleDisabledDrawable
        val textColor = purpleDefaultColor
        setPickupEtaText(null, textColor)
        itemView.findViewById<TextView>(ViewIds.courierNameTextView).setTextColor(textColor)
      }
      else -> {
        itemView.findViewById<ConstraintLayout>(ViewIds.pickupEtaContainer).background =
            greenDisabledDrawable
        val textColor = greenDefaultColor
        setPickupEtaText(null, textColor)
        itemView.findViewById<TextView>(ViewIds.courierNameTextView).setTextColor(textColor)
      }
    }
  }

  /**
   * Everything depends on the first ready job; a null or empty list leaves the views exactly as
   * they were.
   */
  override fun bind(item: JobListItem) {
    val job = item.readyJobItems?.let {
      if (it.isNullOrEmpty()) {
        null
      } else {
        it[0]
      }
    }?.job
    if (job != null) {

      // Removes the rows from the previous binding, because bindReadyJobCells only appends.
      itemView.findViewById<LinearLayout>(ViewIds.jobCellsContainer).removeAllViews()

      expiryTimer?.cancel()

      roverJob = job.isRoverJob()
      // Rover jobs flash when the rover has arrived, and other jobs flash when the courier is
      // arriving now.
      flashing = if (roverJob) item.roverArrived else item.courierArrivingNow
      curbsideHandoff = item.shouldShowCurbsideHandoff

      // The branch order sets the precedence: curbside first, then training, customer pickup, no
      // courier yet, arriving courier, and finally the ETA. A flashing job without a courierUuid
      // therefore shows the no-courier text instead of courier info.
      when {
        curbsideHandoff -> {
          bindCurbsideHandoff(job)
        }
        // Training jobs are checked before pickup jobs
        job.isTestJob() -> {
          applyPickupEtaBackground()
          updatePickupTag(pickup = false, courier = false, customer = false)
          if (job.isTestJob()) {
            startExpiryCountdown(job)
          }
        }
        // Customer Pickup Job check
        !job.isTestJob() && job.isPickupJob() -> {
          applyPickupEtaBackground()
          updatePickupTag(pickup = true, courier = false, customer = true)
          setPickupEtaText(context.getString(R.string.orders_pickup_soon), textSecondaryColor)
        }
        job.courierUuid.isNullOrEmpty() -> {
          applyPickupEtaBackground()
          updatePickupTag(pickup = false, courier = false, customer = false)
          setPickupEtaText(context.getString(R.string.orders_finding_postmate), textSecondaryColor)
        }
        flashing -> {
          bindCourierInfo(job)
        }
        else -> {
          applyPickupEtaBackground()
          // A missing ETA counts as -1, so null, zero or negative values show the pickup-soon
          // text, while 7 fills the minutes string with 7; in both cases the tag appears only for
          // rover jobs.
          if ((job.getPickupEtaMins() ?: -1) <= 0) {
            updatePickupTag(roverJob, courier = false, customer = false)
            setPickupEtaText(context.getString(R.string.orders_pickup_soon), textSecondaryColor)
          } else {
            updatePickupTag(roverJob, courier = false, customer = false)
            setPickupEtaText(context.getString(R.string.orders_pickup_eta_mins, job.getPickupEtaMins()), textSecondaryColor)
          }
        }
      }

      // flashing is passed as hasEta, so the row borders match the header's arriving state.
      item.readyJobItems?.let {
        bindReadyJobCells(it, flashing)
      }
    }
  }
}
