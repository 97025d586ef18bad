/*
 * Base activity for the app's screens that, on creation, fades in, injects dependencies through
 * the application's component, records a screen view and starts observing the shared
 * network-status view model. Each network update is handed to subclasses through onStateChanged.
 * Two helpers swap a fragment into a container, but only while the activity is still alive.
 * Display density is rescaled on every start.
 */
package com.jalnolin.android.merchant.base

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalnolin.android.merchant.DensityHelper
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.network.NetworkMetaData
import com.jalnolin.android.merchant.network.NetworkStatusViewModel
import com.jalnolin.android.merchant.util.AppUtils
import com.jalnolin.android.merchant.util.ViewUtils
import javax.inject.Inject

@SuppressLint("Registered")
abstract class BaseActivity : AppCompatActivity() {
    @Inject
    lateinit var logger: AnalyticsTracker

    /**
     * Resolved lazily on first access, which happens in onCreate through observeViewModel. It is
     * scoped to this activity, so fragments that ask with the same activity get the same instance.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(NetworkStatusViewModel::class.java) }

    protected fun loadAndReplaceFragment(fragment: Fragment, viewId: Int, tag: String = fragment.javaClass.simpleName) {
        // Only replace if this activity is still valid
        if (!ViewUtils.isActivityAlive(this)) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()

        transaction.replace(viewId, fragment, tag)
        // This replacement never goes on the back stack, so Back does not bring the previous
        // fragment back.
        transaction.disallowAddToBackStack()
        transaction.commit()
    }

    protected fun loadAndReplaceSupportFragment(fragment: Fragment, viewId: Int, tag: String? = null,
                                                sharedElements: List<View>? = null) {
        // Only replace if this activity is still valid
        if (!ViewUtils.isActivityAlive(this)) {
            return
        }

        val transition = supportFragmentManager.beginTransaction()

        // Unlike loadAndReplaceFragment, the tag is not given to replace; it only names the back
        // stack entry.
        transition.replace(viewId, fragment)

        // A null or empty tag keeps the replacement off the back stack. A tag such as "details"
        // lets Back restore the previous fragment.
        if (!TextUtils.isEmpty(tag)) {
            transition.addToBackStack(tag)
        } else {
            transition.disallowAddToBackStack()
        }

        if (sharedElements != null) {
            for (view in sharedElements) {
                // Views without a transition name are skipped, since a shared element needs a name
                // to match in the incoming fragment.
                val transitionName = ViewCompat.getTransitionName(view)
                transitionName?.apply {
                    transition.addSharedElement(view, transitionName)
                }
            }
        }

        transition.commit()
    }

    private fun observeViewModel() {
        val observer = Observer<NetworkMetaData> { networkState -> onStateChanged(networkState) }
        // With this activity as lifecycle owner, onStateChanged only receives updates while the
        // activity is at least started, and the observer is removed when the activity is
        // destroyed.
        viewModel.getNetworkLiveData().observe(this, observer)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        (application as MerchantApplication).appComponent.inject(this)
        logger.trackScreen(AppUtils.getActivityLabel(this))
        observeViewModel()
    }

    /**
     * Called with each value of the network LiveData, which may be null.
     */
    abstract fun onStateChanged(networkMetaData: NetworkMetaData?)

    override fun onStart() {
        super.onStart()
        // Runs on every start, including when the activity returns from the background, not only
        // on the first launch.
        DensityHelper.scaleDisplay(this)
    }
}
