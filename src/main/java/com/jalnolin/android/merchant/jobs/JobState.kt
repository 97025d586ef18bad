/*
 * Holds the display state derived from a Job: its list and issue categories, curbside stage,
 * courier details and timestamps, plus a background color chosen at random for each instance.
 * Building from a Job, or calling updateJobState, classifies issues before the job category, which
 * depends on them, and then copies the courier fields.
 */
package com.jalnolin.android.merchant.jobs

import androidx.annotation.Keep
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.jobs.JobStore.JobCategory
import com.jalnolin.android.merchant.jobs.JobStore.JobIssueCategory
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.Order
import com.jalnolin.android.merchant.service.model.issue.Issue
import com.jalnolin.android.merchant.service.model.place.HandoffType
import com.jalnolin.android.merchant.service.model.place.Image
import com.jalnolin.android.merchant.variant.VariantStore
import java.util.concurrent.TimeUnit

@Keep
data class JobState(
    var jobCategory: JobStore.JobCategory? = null,
    var issueCategory: JobStore.JobIssueCategory? = null,
    var roverCategory: JobStore.CurbsideArrivalStage? = null,
    var isEarlyPickup: Boolean = false,
    var courierName: String? = null,
    var courierImageUrl: String? = null,
    var isCourierArrivingNow: Boolean = false,
    var isRoverOutside: Boolean = false,
    var roverAssignedTimestamp: Long = DEFAULT_TIMESTAMP,
    var roverArrivalTimestamp: Long = DEFAULT_TIMESTAMP,
    var curbsideHandoffTimestamp: Long = DEFAULT_TIMESTAMP,
    var curbsideHandoffCategory: JobStore.CurbsideArrivalStage? = null,
    var hasResolvedPosSyncError: Boolean = false,
    val customerImageBgColor: Int = customerImageBgColors.random()
) {

    companion object {
        /**
         * Marks a timestamp as unset, which is what shouldSetRoverAssignedTimestamp tests for.
         */
        const val DEFAULT_TIMESTAMP = -1L

        /**
         * When the primary constructor gets no color argument, one of these twelve is drawn at
         * random. This includes the no-argument call made by the Job constructor.
         */
        private val customerImageBgColors = arrayOf(
            R.color.letter_drawable_random_bg_1,
            R.color.letter_drawable_random_bg_2,
            R.color.letter_drawable_random_bg_3,
            R.color.letter_drawable_random_bg_4,
            R.color.letter_drawable_random_bg_5,
            R.color.letter_drawable_random_bg_6,
            R.color.letter_drawable_random_bg_7,
            R.color.letter_drawable_random_bg_8,
            R.color.letter_drawable_random_bg_9,
            R.color.letter_drawable_random_bg_10,
            R.color.letter_drawable_random_bg_11,
            R.color.letter_drawable_random_bg_12
        )

        @JvmStatic
        fun getJobCategoryForOrderState(job: Job): JobCategory {
            // A null order, or any state not listed, gives HIDDEN. A CONFIRMED order that needs
            // substitution reconfirmation falls back to NEW.
            return when (job.order?.state) {
                Order.State.NEW -> JobStore.JobCategory.NEW
                Order.State.CONFIRMED -> {
                    if (job.needsSubstitutionReconfirm) {
                        JobStore.JobCategory.NEW
                    } else {
                        JobStore.JobCategory.CONFIRMED
                    }
                }
                Order.State.READY,
                Order.State.READY_UNASSIGNED -> JobStore.JobCategory.READY
                else -> JobStore.JobCategory.HIDDEN
            }
        }
    }

    constructor(job: Job) : this() {
        updateJobState(job)
    }

    /**
     * Copies every field, including customerImageBgColor, so the copy keeps the original's color
     * instead of drawing a new one.
     */
    constructor(clone: JobState) : this(
        clone.jobCategory,
        clone.issueCategory,
        clone.roverCategory,
        clone.isEarlyPickup,
        clone.courierName,
        clone.courierImageUrl,
        clone.isCourierArrivingNow,
        clone.isRoverOutside,
        clone.roverAssignedTimestamp,
        clone.roverArrivalTimestamp,
        clone.curbsideHandoffTimestamp,
        clone.curbsideHandoffCategory,
        clone.hasResolvedPosSyncError,
        clone.customerImageBgColor
    )

    fun shouldSetRoverAssignedTimestamp(): Boolean {
        return roverAssignedTimestamp == DEFAULT_TIMESTAMP
    }

    fun shouldShowCurbsideHandoff(job: Job?): Boolean {
        var shouldShowCurbsideHandoff = false
        // Test jobs never show a curbside handoff.
        if (job != null && !job.isTestJob) {
            // && binds before ||, so this passes when the job is checked in, or when its handoff
            // type matches CURBSIDE ignoring case and it has a pickup ETA.
            if (job.isCurbsideCheckedIn || job.placeHandoffType.equals(HandoffType.CURBSIDE.name, ignoreCase = true) && job.pickupEta != null) {
                // Without a check-in, the job shows only once the buffer in minutes has passed
                // since the ETA. For example, with a 5-minute buffer and an ETA at 12:00, it shows
                // from 12:05.
                if (job.isCurbsideCheckedIn ||
                    System.currentTimeMillis() -
                    job.pickupEta.time >= TimeUnit.MINUTES.toMillis(VariantStore.getCurbsideHandoffBuffer().toLong())
                ) {
                    shouldShowCurbsideHandoff = true
                }
            }
        }
        return shouldShowCurbsideHandoff
    }

    fun updateJobState(job: Job) {
        configureCategories(job)
        addCourierFields(job)
    }

    private fun addCourierFields(job: Job) {
        courierName = job.courierName
        courierImageUrl = Image.getSmallestResolutionUrl(job.courierImage)
        // Once true, this stays true even if a later job reports false. The courier name and image
        // are overwritten on each update.
        isCourierArrivingNow = isCourierArrivingNow || job.isCourierArrivingNow
    }

    private fun configureCategories(job: Job) {
        // Must run first, because getJobCategory reads issueCategory to decide on ON_HOLD.
        issueCategory = getIssueCategory(job)
        jobCategory = getJobCategory(job)
    }

    private fun getIssueCategory(job: Job): JobIssueCategory {
        var jobIssueCategory = JobIssueCategory.NO_ISSUES
        if (job.issues == null || job.issues.isEmpty()) {
            return jobIssueCategory
        }

        // Only open issues count. The first halting or rover issue returns at once, so a rover
        // issue listed before a halting one yields ROVER. Any other open issue gives PRICE_UPDATE.
        for (issue in job.issues) {
            if (issue.state === Issue.State.OPEN) {
                if (issue.isHaltingIssue) {
                    return JobIssueCategory.HALTING_ISSUE
                } else if (issue.isRoverIssue) {
                    return JobIssueCategory.ROVER
                } else {
                    jobIssueCategory = JobIssueCategory.PRICE_UPDATE
                }
            }
        }

        return jobIssueCategory
    }

    private fun getJobCategory(job: Job): JobCategory {
        // Cancellation outranks issues, and a halting issue outranks order state.
        return if (job.isCancelled) {
            JobCategory.CANCELLED
        } else if (issueCategory === JobIssueCategory.HALTING_ISSUE) {
            JobCategory.ON_HOLD
        } else {
            getJobCategoryForOrderState(job)
        }
    }
}
