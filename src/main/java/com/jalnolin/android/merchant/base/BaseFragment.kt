/*
 * Base fragment that gives subclasses the network-status view model shared with their host
 * activity, plus a check for whether it is safe to apply UI updates now.
 */
package com.jalnolin.android.merchant.base

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.jalnolin.android.merchant.network.NetworkStatusViewModel

abstract class BaseFragment : Fragment() {

    /**
     * Lazy, so the first access must happen while the fragment is attached. Before that it throws
     * a RuntimeException.
     */
    val viewModels: NetworkStatusViewModel by lazy {
        activity?.let {
            ViewModelProviders.of(it).get(NetworkStatusViewModel::class.java)
        } ?: throw RuntimeException("Invalid Activity in ViewModel Instantiation")
    }

    /**
     * True only when the fragment is attached and resumed, and is neither being removed nor
     * detached.
     */
    fun isReadyForUpdates() = activity != null
            && isResumed && !isRemoving && !isDetached

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
