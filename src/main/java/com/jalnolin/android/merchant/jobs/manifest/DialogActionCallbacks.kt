/*
 * Dialog listener that gives each of its three buttons a fragment action. It also records a text
 * label for the chosen action against the manifest id through the view model.
 */
package com.jalnolin.android.merchant.jobs.manifest

import androidx.fragment.app.FragmentActivity
import com.jalnolin.android.merchant.util.LifecycleListenerAdapter

class DialogActionCallbacks internal constructor(activity: FragmentActivity,
                                     private val fragment: JobManifestFragment) : LifecycleListenerAdapter() {

    override fun onCloseClick() {
        fragment.manifestId?.let { uuid ->
            fragment.viewModel.setIssueAction(uuid, "Close Dialog")
        }
    }

    override fun onPositiveClick() {
        // The call runs even without a manifest id; only the recorded label is skipped then, and
        // the same holds for the issue popup below.
        fragment.callCustomer()
        fragment.manifestId?.let { uuid ->
            fragment.viewModel.setIssueAction(uuid, "Call Customer")
        }
    }

    override fun onNegativeClick() {
        fragment.showCallPopup(IssueModeType.REGULAR, false)
        fragment.manifestId?.let { uuid ->
            fragment.viewModel.setIssueAction(uuid, "Report Issue")
        }
    }
}
