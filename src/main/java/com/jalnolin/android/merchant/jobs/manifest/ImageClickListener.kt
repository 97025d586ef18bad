/*
 * Click handler that first logs a more-actions event for non-test jobs when a builder exists.
 * Then, depending on the boolean fixed at construction, it shows the reprint popup anchored on the
 * image or starts the report-issue flow.
 */
package com.jalnolin.android.merchant.jobs.manifest

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.jalnolin.android.merchant.util.extensions.performTaskOnce

internal class ImageClickListener(private val imageView: ImageView,
                                  private val context: Context,
                                  private val fragment: JobManifestFragment,
                                  private val openImageDirectly: Boolean) : View.OnClickListener {

    override fun onClick(view: View) {
        if (fragment.isNotTestJob()) {
            fragment.createPrepTimeEventBuilder()?.also { analytics ->
                fragment.analyticsLogWrapper
                    .trackMoreActionsButtonClicked(analytics.build())
            }
        }

        if (openImageDirectly) {
            fragment.showReprintPopup(imageView, context)
        } else {
            // Only the report-issue branch goes through performTaskOnce on the image view; the
            // reprint popup opens directly.
            imageView.performTaskOnce {
                fragment.startReportIssueFlow()
            }
        }
    }
}
