/*
 * Shows completed jobs with a day picker beside a job list, both fragments sharing this activity's
 * CompletedJobsViewModel for dates, jobs, banners and animation data. Picking a day pushes the
 * date into the view model and resets the list, while picking a job opens a manifest fragment on
 * the back stack and hides the toolbar, help button and drawer. When the back stack empties again,
 * the hidden controls come back. View model events update the banner and supply the exit animation
 * range for the manifest.
 */
package com.jalnolin.android.merchant.completed

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProviders
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.OrdersBaseActivity
import com.jalnolin.android.merchant.debug.DebugActivity
import com.jalnolin.android.merchant.helpsupport.HelpCenterSource
import com.jalnolin.android.merchant.helpsupport.HelpSupportActivity
import com.jalnolin.android.merchant.jobs.manifest.FragmentAnimationData
import com.jalnolin.android.merchant.jobs.manifest.FragmentAnimationType
import com.jalnolin.android.merchant.jobs.manifest.JobManifestFragment
import com.jalnolin.android.merchant.jobs.manifest.ManifestFragmentType
import com.jalnolin.android.merchant.toolbar.MerchantBannerView
import com.jalnolin.android.merchant.util.EventObserver
import com.jalnolin.android.merchant.util.extensions.setAllEnabled
import com.jalnolin.android.merchant.util.extensions.showOrHide
import java.util.Date

class CompletedJobsActivity
  : OrdersBaseActivity(),
    CompletedJobsFragment.EventListener,
    CompletedJobsFragment2.CompletedJobsEventListener {

  // Scoped to this activity through ViewModelProviders, so the same instance survives
  // configuration changes.
  private val viewModelDelegate: CompletedJobsViewModel by lazy {
    ViewModelProviders.of(this)
        .get(CompletedJobsViewModel::class.java)
  }

  private var completedJobsFragment: CompletedJobsFragment2? = null

  private var dayListFragment: CompletedJobsFragment? = null

  // Created on first read and cached, so the instance placed in onCreate is the one later asked
  // for job positions and the no-jobs message.
  private val jobsFragment: CompletedJobsFragment2
    get() {
      val fragment = completedJobsFragment ?: CompletedJobsFragment2.newInstance()
      completedJobsFragment = fragment
      return fragment
    }

  private val dateOptions: CompletedJobsFragment
    get() {
      val fragment = dayListFragment ?: CompletedJobsFragment.newInstance()
      dayListFragment = fragment
      return fragment
    }

  override fun getAnalyticsScreenName() = TAG2

  override fun getNavigation() = lazyViewModel()

  override fun onDebugLimitReached() {
    startActivity(Intent(this@CompletedJobsActivity, DebugActivity::class.java))
  }

  override fun injectDependencies() {
    setContentView(R.layout.activity_completed_jobs)
  }

  // Both fragments are placed before date options load and observers attach, so the first view
  // model results have views to land in.
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    (application as MerchantApplication).appComponent.inject(this)
    toolbar.setOverlayIndicatorView(null)
    loadAndReplaceFragment(dateOptions, R.id.day_list_fragment)
    loadAndReplaceFragment(jobsFragment, R.id.completed_jobs_fragment)
    lazyViewModel().loadDateOptions()
    bindListeners()
    observeViewModel()
  }

  // Besides storing the new date, the list is switched to its no-jobs message until it receives
  // jobs again.
  override fun onDayChanged(date: Date) {
    lazyViewModel().setSelectedDate(date)
    jobsFragment.showNoJobsMessage()
  }

  // The range of the tapped job's position in the list is passed with the enter animation, so the
  // reveal starts from that row.
  override fun onJobSelected(jobUuid: String) {
    showManifest(jobUuid)
    lazyViewModel()
        .setAnimationData(FragmentAnimationData(getJobRange(jobUuid),
            FragmentAnimationType.ENTER_CIRCULAR_REVEAL,
            ManifestFragmentType.FRAGMENT_TYPE_COMPLETED_MANIFEST))
  }

  override fun onRetryClicked() {
    lazyViewModel().loadCompletedJobs(true)
  }

  // Falls back to (-1, -1) when the list fragment was never created or findJobPosition returns
  // null.
  private fun getJobRange(jobUuid: String): Pair<Int, Int> {
    return completedJobsFragment?.findJobPosition(jobUuid) ?: Pair(-1, -1)
  }

  private fun bindListeners() {
    findViewById<ImageButton>(ViewIds.fabHelp)
        .setOnClickListener {
          this@CompletedJobsActivity.startActivity(HelpSupportActivity.newIntent(this,
              HelpCenterSource.COMPLETED_ORDERS))
        }

    // In this activity only showManifest adds back stack entries, so a count of zero means the
    // manifest was popped and the hidden controls can be restored.
    supportFragmentManager.addOnBackStackChangedListener {
      if (supportFragmentManager.backStackEntryCount == 0) {
        setChromeVisible(true)
      }
    }
  }

  // Passing false disables the toolbar, hides the help button and locks the drawer closed; passing
  // true reverses all three.
  private fun setChromeVisible(visible: Boolean) {
    toolbar.setAllEnabled(visible)
    findViewById<ImageButton>(ViewIds.fabHelp)
        .showOrHide(visible)
    drawerLayout.setDrawerLockMode(if (visible) {
      DrawerLayout.LOCK_MODE_UNLOCKED
    } else {
      DrawerLayout.LOCK_MODE_LOCKED_CLOSED
    })
  }

  private fun showManifest(jobUuid: String) {
    val tag = JobManifestFragment.getTag()
    val fragment = supportFragmentManager.findFragmentByTag(tag)
    // Returning early while a manifest is visible stops repeated taps from stacking duplicate
    // manifest entries.
    if (fragment != null && fragment.isVisible) {
      return
    }

    val transaction = supportFragmentManager.beginTransaction()
    // Controls are hidden here and only restored by the back stack listener in bindListeners.
    setChromeVisible(false)
    transaction.addToBackStack(tag)
    transaction.replace(R.id.completed_job_manifest_content_frame,
        CompletedJobManifestFragment.newInstance(jobUuid),
        tag)
    transaction.commit()
  }

  private fun lazyViewModel(): CompletedJobsViewModel = viewModelDelegate

  private fun observeViewModel() {
    val viewModel = lazyViewModel()

    viewModel.banner.observe(this@CompletedJobsActivity, EventObserver { banner ->
      this@CompletedJobsActivity.findViewById<MerchantBannerView>(ViewIds.bannerView)
          .bindConfig(this@CompletedJobsActivity, banner)

    })

    // Each job uuid event yields exit animation data from the same position lookup as entry, so
    // the reveal closes back onto that row.
    viewModel.getJobUuidEvent().observe(this@CompletedJobsActivity, EventObserver { jobUuid ->
      lazyViewModel()
          .setAnimationData(FragmentAnimationData(getJobRange(jobUuid),
              FragmentAnimationType.EXIT_CIRCULAR_REVEAL,
              ManifestFragmentType.FRAGMENT_TYPE_COMPLETED_MANIFEST))
    })
  }

  companion object {
    private val TAG2 = CompletedJobsActivity::class.java.name ?: ""
  }
}
