/*
 * Shows whether this tablet has been put into kiosk mode for a place, and lets the user turn it
 * on. onCreate reads the activated flag from the launch intent, draws the status views, registers
 * observers on OnBoardViewModel and then asks it to subscribe places. A successful place result
 * arms the button to call enableKioskModeForPlace; the kiosk result then marks the tablet active,
 * redraws, and after three seconds opens the job list and finishes. Place errors open a dialog
 * whose positive button cancels onboarding, and connection changes swap the no-internet view with
 * the status view.
 */
package com.jalnolin.android.merchant.onboard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.BaseActivity
import com.jalnolin.android.merchant.dialog.AlertDialogFragment
import com.jalnolin.android.merchant.dialog.NoOpEventListener
import com.jalnolin.android.merchant.jobs.JobListActivity
import com.jalnolin.android.merchant.network.NetworkMetaData
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.sync.PlaceRepository
import com.jalnolin.android.merchant.util.Event
import com.jalnolin.android.merchant.util.EventObserver
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.invisible
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.view.ButtonStyle
import kotlinx.android.synthetic.main.activity_enable_kiosk_mode.*
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class EnableKioskModeActivity : BaseActivity() {

  companion object {
    /**
     * Used as the log tag and as the fragment tag for the error dialog.
     */
    private val TAG = EnableKioskModeActivity::class.java.name ?: ""
    /**
     * 3 seconds, or 3000 ms, between showing the active state and leaving for the job list.
     */
    private val SUCCESS_DELAY_MS = TimeUnit.SECONDS.toMillis(3)

    private val EXTRA_TABLET_ACTIVATED = "EXTRA_TABLET_ACTIVATED"

    /**
     * The tabletActivated extra is read back in onCreate; true makes the screen show success
     * straight away and move on to the job list.
     */
    fun createIntent(fromActivity: Context, tabletActivated: Boolean): Intent {
      val activity = Intent(fromActivity, EnableKioskModeActivity::class.java)
      activity.flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP
          or Intent.FLAG_ACTIVITY_NEW_TASK)
      activity.putExtra(EXTRA_TABLET_ACTIVATED, tabletActivated)
      return activity
    }
  }

  @Inject
  lateinit var syncManager: PlaceRepository

  /**
   * Lazy, so the ViewModel is only fetched once the activity exists; its first use is in
   * observeViewModel.
   */
  private val viewModel by lazy {
    ViewModelProviders.of(this).get(OnBoardViewModel::class.java)
  }

  /**
   * Set from the intent or by kioskModeResult; while true, back presses are ignored.
   */
  private var tabletActivated: Boolean = false

  /**
   * A null metadata value counts as disconnected, which shows the no-internet view and hides the
   * status view.
   */
  override fun onStateChanged(connectionMetaData: NetworkMetaData?) {
    val isConnected = connectionMetaData?.isConnected() ?: false
    noInternetView.visibility = if (isConnected) View.GONE else View.VISIBLE
    tabletStatusView.visibility = if (isConnected) View.VISIBLE else View.GONE
  }

  /**
   * Once activated, back is swallowed so the user stays here until the delayed jump to the job
   * list.
   */
  override fun onBackPressed() {
    if (!tabletActivated) {
      super.onBackPressed()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val app = application as MerchantApplication
    // Injection runs before setContentView and before any observer is registered.
    app.getAppComponent().inject(this)

    setContentView(R.layout.activity_enable_kiosk_mode)

    // A missing extra defaults to false, which shows the enable button.
    tabletActivated = intent?.getBooleanExtra(EXTRA_TABLET_ACTIVATED, false)!!

    updateTabletStatusViews()
    // Observers are registered before subscribePlaces so the results it posts reach them.
    observeViewModel()
    viewModel.subscribePlaces()
  }

  private fun updateTabletStatusViews() {
    if (tabletActivated) {
      enableKioskModeButton.hide()
      tabletImage.show()
      tabletStatusTitle.text = getString(R.string.ob_success_tablet_active_title)
      tabletStatusMsg.text = getString(R.string.ob_success_tablet_active_msg)

      // Posted on the main looper; goToJobList runs SUCCESS_DELAY_MS later.
      Handler().postDelayed({ goToJobList() }, SUCCESS_DELAY_MS)
    } else {
      enableKioskModeButton.show()
      tabletImage.invisible()
      tabletStatusTitle.text = getString(R.string.rkm_title)
      tabletStatusMsg.text = getString(R.string.rkm_subtitle)
    }
  }

  private fun goToJobList() {
    startActivity(JobListActivity.createIntent(this))
    // Finishing drops this screen, so back from the job list does not return here.
    finish()
  }

  private fun showErrorDialog(msg: String?) {
    // A null message becomes an empty string for both the log line and the cancelOnBoarding
    // reason.
    val safeMsg = msg ?: ""
    Log.d(TAG, "Enable kiosk mode error: $safeMsg")

    val dialog = with(AlertDialogFragment.Builder(getString(R.string.ob_error_unrecoverable_msg, ""))) {
      setTitle(getString(R.string.error_something_went_wrong))
      setPositiveButton(getString(R.string.literal_logout), ButtonStyle.PRIMARY_LIGHT_BG_RED)
      setNegativeButton(getString(R.string.literal_got_it), ButtonStyle.PRIMARY_LIGHT)
      build()
    }

    // Only the positive, logout, click is overridden, and it cancels onboarding with the logged
    // message.
    dialog.setButtonListener(object : NoOpEventListener() {
      override fun onPositiveClick() {
        viewModel.cancelOnBoarding(safeMsg)
      }
    })
    dialog.show(supportFragmentManager, TAG)
  }

  private fun observeViewModel() {
    // Stops the button's loading state before the error dialog opens.
    viewModel.placesMessage.observe(this, Observer<String> { msg ->
      enableKioskModeButton.setLoading(false)
      showErrorDialog(msg)
    })
    // The event content is not read; any emission marks the tablet active and starts the success
    // path.
    viewModel.kioskModeResult.observe(this, Observer<Event<Unit>> {
      Log.d(TAG, "Enable kiosk mode success!")
      tabletActivated = true
      updateTabletStatusViews()
    })
    // SUCCESS with a place arms the button, and a null place opens the dialog. ERROR logs and
    // opens the dialog. Any other status changes nothing.
    viewModel.placeResult.observe(this, EventObserver<Result<Place>> { resource ->
      when (resource.status) {
        Result.Status.SUCCESS -> {
          resource.data?.let { place ->
            enableKioskModeButton.setOnClickListener {
              enableKioskModeButton.setLoading(true)
              viewModel.enableKioskModeForPlace(place)
            }
          } ?: run {
            showErrorDialog("Saved place was null")
          }
        }
        Result.Status.ERROR -> {
          Log.e(TAG, "Error getting place", resource.error)
          showErrorDialog(getString(R.string.error_something_went_wrong))
        }
        else -> {
        }
      }
    })
  }
}
