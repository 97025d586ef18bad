/*
 * Confirm callback for a popup. When the fragment has a manifest job and an activity, it sends a
 * PRINT task for that job's uuid to the view model. For non-test jobs it also logs a
 * receipt-reprint event if an event builder exists.
 */
package com.jalnolin.android.merchant.jobs.manifest

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import com.jalnolin.android.merchant.jobs.JobTaskManager

internal class ConfirmPopupAction(
    private val popupWindow: PopupWindow,
    private val fragment: JobManifestFragment,
    view: View,
    context: Context
) : (() -> Unit) {
    override fun invoke() {
        fragment.jobManifest?.job?.also { job ->
            fragment.activity?.also { activity ->
                fragment.viewModel.also {
                    it.handleJobTask(activity, JobTaskManager.JobTask(JobTaskManager.TaskType.PRINT, job.uuid))
                }
                if (fragment.isNotTestJob()) {
                    fragment.createPrepTimeEventBuilder()?.also { analytics ->
                        fragment.analyticsLogWrapper
                            .trackReceiptReprintInitiated(analytics.build())
                    }
                }
            }
        }
        // Dismissal sits outside the null checks, so the popup closes even when nothing was
        // printed.
        popupWindow.dismiss()
    }
}
