/*
 * Small helpers for fragments and activities: system service lookups, a check that a dialog
 * fragment is attached, and adding a dialog through a transaction. setFragmentWindowSize uses the
 * attachment check so it only resizes a live dialog window.
 */
package com.jalnolin.android.merchant.util.extensions

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.jalnolin.android.merchant.network.hasLocalNetworkConnectivity

/**
 * The nullable cast yields null, not an exception, when no service is returned.
 */
val Context.audioManager: AudioManager?
    get() = getSystemService(Context.AUDIO_SERVICE) as AudioManager?

val DialogFragment.isDialogAttached: Boolean
    get() {
        return context != null && isAdded && dialog != null
    }

fun Activity.isNetworkConnected(): Boolean {
    return (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).hasLocalNetworkConnectivity()
}

fun DialogFragment.setFragmentWindowSize(sizeX: Int, sizeY: Int) {
    if (isDialogAttached) {
        dialog?.apply {
            window?.apply {
                setLayout(sizeX, sizeY)
            }
        }
    }
}

fun FragmentManager.showDialogAllowingStateLoss(dialog: DialogFragment, tag: String) {
    val transaction = beginTransaction()
    transaction.add(dialog, tag)
    // Lets the dialog be added even after the state has been saved, but the transaction may then
    // be lost if the activity is restored.
    transaction.commitAllowingStateLoss()
}
