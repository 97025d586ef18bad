package com.jalnolin.android.merchant.jobs.manifest

import android.content.Context
import android.view.View
import android.widget.PopupWindow

internal class ConfirmPopupAction(
    private val popupWindow: PopupWindow,
    private val fragment: JobManifestFragment,
    view: View,
    context: Context
) : (() -> Unit) {
    override fun invoke() {
        // The print task and its analytics need both a current job and a host activity; if either
        // is missing, both are skipped.
        fragment.getCurrentJobManifest()?.job?.also { job ->
            fragment.getHostActivity()?.also { activity ->
                fragment.getViewModel().also {
                    it.handleJobTask(activity, it.createPrintTask(job.uuid))
                }
                if (fragment.shouldReportAnalytics) {
                    fragment.getJobAnalytics()?.also { analytics ->
                        fragment.getAnalyticsLogWrapper()
                            .trackReceiptReprintInitiated(analytics.build())
                    }
                }
            }
        }
        // The popup is dismissed in every case, even when nothing was printed.
        popupWindow.dismiss()
    }
}
