package com.jalnolin.android.merchant.jobs.manifest

import android.content.Context
import android.view.View
import android.widget.PopupWindow

internal class PopupDismissAction(private val popupWindow: PopupWindow,
                                  private val fragment: JobManifestFragment,
                                  view: View,
                                  context: Context) : (() -> Unit) {

    /**
     * The report-issue flow is started first, then the popup is dismissed; both steps always run.
     */
    override fun invoke() {
        fragment.startReportIssueFlow()
        popupWindow.dismiss()
    }
}
