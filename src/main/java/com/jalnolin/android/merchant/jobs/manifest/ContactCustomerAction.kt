/*
 * Dialog listener whose positive button asks the view model to call the buyer for the fragment's
 * manifest id.
 */
package com.jalnolin.android.merchant.jobs.manifest

import androidx.fragment.app.FragmentActivity
import com.jalnolin.android.merchant.util.AlertDialogUseCase
import com.jalnolin.android.merchant.util.LifecycleListenerAdapter

class ContactCustomerAction internal constructor(activity: FragmentActivity,
                                     private val fragment: JobManifestFragment,
                                     alertDialogUseCase: AlertDialogUseCase) :
    LifecycleListenerAdapter() {

    override fun onPositiveClick() {
        // Without a manifest id the click returns early and nothing is called.
        val jobUuid = fragment.manifestId ?: return
        fragment.viewModel.callBuyer(jobUuid)
    }
}
