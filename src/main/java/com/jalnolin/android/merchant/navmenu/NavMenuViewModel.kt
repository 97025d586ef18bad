/*
 * Holds network state and job-count text for the nav menu fragment, which observes both. The
 * activity writes them through setOrPostValue, and each new value updates the drawer's printer
 * rows or order count.
 */
package com.jalnolin.android.merchant.navmenu

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.util.extensions.setOrPostValue

class NavMenuViewModel(app: Application) : AndroidViewModel(app) {

    val networkConnectedLiveData = MutableLiveData<Boolean>()
    val jobCountLiveData = MutableLiveData<String>()

    fun setNetworkConnected(isNetworkOnline: Boolean) = networkConnectedLiveData.setOrPostValue(isNetworkOnline)

    fun setJobCount(jobCountText: String) = jobCountLiveData.setOrPostValue(jobCountText)
}
