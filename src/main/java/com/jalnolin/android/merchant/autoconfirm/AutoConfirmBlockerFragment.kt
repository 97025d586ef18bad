/*
 * Shows a blocker panel when auto-confirm printing fails and lets the merchant retry the printer,
 * pause new orders, confirm orders manually or dismiss. Clicks wired in setupListeners go to the
 * host activity through BlockerEventListener, which onAttach requires the context to implement;
 * retry instead asks the activity-scoped BlockerViewModel to connect the printer. observeViewModel
 * handles print results: success slides the panel to the connected state, a first error only
 * counts and re-logs, and the next error slides to the fail state and resets printer state.
 * onCreate injects dependencies before onActivityCreated starts observing.
 */
package com.jalnolin.android.merchant.autoconfirm

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.blocker.BlockerFragment
import com.jalnolin.android.merchant.blocker.BlockerUseCase
import com.jalnolin.android.merchant.blocker.BlockerViewModel
import com.jalnolin.android.merchant.jobs.JobStore
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton
import javax.inject.Inject

class AutoConfirmBlockerFragment : BlockerFragment() {

    /**
     * Assigned in onAttach, so every click handler relies on the fragment already being attached.
     */
    private lateinit var eventListener: BlockerEventListener

    interface BlockerEventListener {
        fun onPauseNewOrders()
        fun onConfirmOrdersManually()
        fun onRetryRequested()
        fun onGotItClicked()
    }

    /**
     * Counts ERROR print results. It only increments while it is 0, so it settles at 1 and every
     * later error takes the fail branch in observeViewModel.
     */
    private var retryCount = 0

    @Inject
    lateinit var jobManager: JobStore

    @Inject
    lateinit var analyticsLogWrapper: AnalyticsTracker

    companion object {
        /**
         * Used for logging and exposed through getTag as the tag for adding this fragment.
         */
        private val TAG = AutoConfirmBlockerFragment::class.java.name ?: ""

        fun newInstance(): AutoConfirmBlockerFragment {
            return AutoConfirmBlockerFragment()
        }

        fun getTag() = TAG
    }

    /**
     * Scoped to the activity, so the host and its other fragments share this instance and its
     * LiveData. Touching it before attach or after detach throws.
     */
    private val viewModel: BlockerViewModel by lazy {
        activity?.let {
            ViewModelProviders.of(it).get(BlockerViewModel::class.java)
        } ?: throw RuntimeException("Invalid Activity in ViewModel Instantiation")

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_auto_confirm_blocker, container, false)
    }

    override fun setupListeners() {
        view?.findViewById<ProgressIndicatorButton>(ViewIds.tryAgainButton)
            ?.setOnClickListener {
                // The spinner set here is cleared only by the printResults observer on SUCCESS or
                // ERROR. Here connectPrinter gets false, while the printerDone observer passes
                // true.
                activity?.let {
                    view?.findViewById<ProgressIndicatorButton>(ViewIds.tryAgainButton)
                        ?.isLoading = true
                    Log.d(TAG, "request auto-confirm enabled print from blocker screen")
                    viewModel.connectPrinter(it, false)
                }
            }
        // pause incoming delivery orders
        view?.findViewById<ProgressIndicatorButton>(ViewIds.pauseNewOrdersButton)
            ?.setOnClickListener {
                eventListener.onPauseNewOrders()
                analyticsLogWrapper.trackAutoConfirmPrinterErrorRejectNewOrdersTapped()

            }
        view?.findViewById<ProgressIndicatorButton>(ViewIds.confirmOrdersManuallyButton)
            ?.setOnClickListener {
                eventListener.onConfirmOrdersManually()
                analyticsLogWrapper.trackAutoConfirmPrinterErrorConfirmOrdersManuallyTapped()
            }
        // This button is shown only after showBlockerState switches to PRINTER_CONNECTED_SUCCESS.
        view?.findViewById<ProgressIndicatorButton>(ViewIds.gotItButton)
            ?.setOnClickListener {
                eventListener.onGotItClicked()
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observing starts here because viewLifecycleOwner exists only once onCreateView has
        // returned a view. The call below records the first showing of the blocker.
        observeViewModel()
        logBlockerShown()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement the listener fails at attach time with a message
            // naming it, rather than on the first click.
            eventListener = context as BlockerEventListener
        } catch (e: ClassCastException) {
            throw ClassCastException(
                context.toString() + " must implement " +
                        BlockerEventListener::class.java.simpleName + " on " + this
            )
        }
    }

    /**
     * Injection requires an attached activity whose application is MerchantApplication. It must
     * run before any click or observer uses analyticsLogWrapper.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.application as MerchantApplication).appComponent.inject(this)
    }

    private fun observeViewModel() {
        // This observer is tied to the view lifecycle, so it stops when the view is destroyed. The
        // two below are tied to the fragment lifecycle.
        viewModel.printResults.observe(viewLifecycleOwner, Observer { result ->
            when (result.status) {
                Result.Status.SUCCESS -> {
                    view?.findViewById<ProgressIndicatorButton>(ViewIds.tryAgainButton)?.isLoading =
                        false
                    // switch to the printer connected state
                    slideOut(BlockerUseCase.PRINTER_CONNECTED_SUCCESS)
                    logAutoConfirm(true)
                }

                Result.Status.ERROR -> {
                    view?.findViewById<ProgressIndicatorButton>(ViewIds.tryAgainButton)?.isLoading =
                        false
                    // Worked example: on the first ERROR, retryCount goes from 0 to 1 and the
                    // retry screen stays, logged again. On the second ERROR the panel slides to
                    // the fail state, printer state is reset and the fail screen is logged.
                    if (retryCount == 1) {
                        slideOut(BlockerUseCase.PRINTER_CONNECTED_FAIL)
                        Log.d(TAG, "Start auto-confirm periodic retry")
                        viewModel.resetPrinterState()
                        analyticsLogWrapper.trackAutoConfirmPrinterErrorRetryFailScreenViewed()
                    } else {
                        retryCount++
                        logBlockerShown()
                    }

                    // Every attempt is logged with its outcome, whichever branch ran.
                    logAutoConfirm(false)
                }

                else -> {}
            }
        })

        viewModel.printerDone.observe(this, Observer {
            // Each printerDone emission starts another connection attempt with true. The cast
            // throws if the fragment is detached.
            viewModel.connectPrinter(activity as Activity, true)
        })

        viewModel.printerStatus.observe(this, Observer { statusResource ->
            if (statusResource.isSuccess) {
                // Only a successful printer status hands control back to the host.
                eventListener.onRetryRequested()
            }
        })
    }

    // private functions

    private fun showBlockerState(state: BlockerUseCase) {
        // Title and message are optional resource ids; a null one leaves the current text
        // unchanged.
        state.title?.let {
            view?.findViewById<TextView>(ViewIds.blockerTitle)?.text = resources.getString(it)
        }
        state.msg?.let {
            view?.findViewById<TextView>(ViewIds.blockerMsg)?.text = resources.getString(it)
        }
        // Try-again is hidden in every state. States other than the two below change only the
        // texts.
        view?.findViewById<ProgressIndicatorButton>(ViewIds.tryAgainButton)?.hide()
        when (state) {
            BlockerUseCase.PRINTER_CONNECTED_SUCCESS -> {
                view?.findViewById<ImageView>(ViewIds.backgroundImage)?.setImageDrawable(
                    context?.getDrawable(R.drawable.img_printer_ok)
                )
                // hide the failure views
                view?.findViewById<Group>(ViewIds.printerConnectedFailGroup)?.hide()
                // show the got-it button
                view?.findViewById<ProgressIndicatorButton>(ViewIds.gotItButton)?.show()
            }

            BlockerUseCase.PRINTER_CONNECTED_FAIL -> {
                view?.findViewById<Group>(ViewIds.printerConnectedFailGroup)?.show()
                view?.findViewById<ProgressIndicatorButton>(ViewIds.gotItButton)?.hide()
            }

            else -> {}
        }
    }

    /**
     * Moves the container up by its own height over 600 ms and swaps content while it is
     * off-screen. It then jumps one height below and slides back to 0 over 600 ms. For example,
     * with a height of 800 the panel goes to -800, then to +800, then to 0. With no view or
     * container, nothing animates and the state stays.
     */
    private fun slideOut(state: BlockerUseCase) {
        val layout = view?.findViewById<ConstraintLayout>(ViewIds.container)
        layout?.let { constraintLayout ->
            constraintLayout.animate().translationY(-constraintLayout.height.toFloat()).setListener(object :
                AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    showBlockerState(state)
                    // start below the bottom edge and slide back into place
                    constraintLayout.translationY = constraintLayout.height.toFloat()
                    // The listener is cleared because ViewPropertyAnimator keeps it for later
                    // animations. Otherwise this second animation's end would call onAnimationEnd
                    // again and loop.
                    constraintLayout.animate().translationY(0f).setListener(null)
                        .setDuration(600)
                }
            }).setDuration(600)
        }
    }

    // analytics
    private fun logBlockerShown() {
        // Nothing is tracked when state is null.
        state?.let { analyticsLogWrapper.trackAutoConfirmPrinterErrorRetryScreenViewed(it) }
    }

    private fun logAutoConfirm(isSuccess: Boolean) {
        analyticsLogWrapper.trackAutoConfirmPrinterErrorRetryAttempt(isSuccess)
    }
}
