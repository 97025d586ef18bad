/*
 * Dialog listener whose positive button opens the call popup in REGULAR issue mode with true as
 * the second argument, where DialogActionCallbacks passes false.
 */
package com.jalnolin.android.merchant.jobs.manifest

import androidx.fragment.app.FragmentActivity
import com.jalnolin.android.merchant.util.AlertDialogUseCase
import com.jalnolin.android.merchant.util.LifecycleListenerAdapter

class RegularActionCallback internal constructor(activity: FragmentActivity,
                                            private val fragment: JobManifestFragment,
                                            alertDialogUseCase: AlertDialogUseCase) :
    LifecycleListenerAdapter() {

    override fun onPositiveClick() {
        fragment.showCallPopup(IssueModeType.REGULAR, true)
    }
}
