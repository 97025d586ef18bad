/*
 * Click handler for a manifest button whose effect depends on whether the job is a test job.
 */
package com.jalnolin.android.merchant.jobs.manifest

import android.content.Context
import android.view.View
import com.jalnolin.android.merchant.service.model.jobs.ResolutionType
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

internal class TestJobButtonListener(private val button: ProgressIndicatorButton,
                                    private val jobManifest: JobManifest,
                                    context: Context,
                                    private val fragment: JobManifestFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        // Test jobs are only cleared locally before the manifest dialog is shown; no pickup
        // request is sent.
        if (jobManifest.job.isTestJob) {
            fragment.viewModel.clearJob(jobManifest.job.uuid)
            fragment.showManifestDialog()
        } else {
            // The button shows loading before the USER_INITIATED pickup-complete request, and
            // nothing here turns loading off.
            button.setLoading(true)
            fragment.viewModel.requestPickupComplete(jobManifest.job, ResolutionType.USER_INITIATED)
        }
    }
}
