/*
 * Click handler that clears its captured job in the view model and then shows the manifest dialog,
 * in that order.
 */
package com.jalnolin.android.merchant.jobs.manifest

import android.content.Context
import android.view.View
import com.jalnolin.android.merchant.service.model.Job

internal class JobActionClickListener(
    context: Context,
    private val fragment: JobManifestFragment,
    private val job: Job
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.viewModel.clearJob(job.uuid)
        fragment.showManifestDialog()
    }
}
