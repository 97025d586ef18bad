/*
 * Hosts a help dialog that shows one panel at a time inside helpSupportContainer: support options,
 * live support with a phone number, or a feedback form. viewStateStack records which panel is
 * current, and showCurrentState builds the matching view. viewStack holds the views pushed by
 * replaceContainerView, so popView can step back or dismiss once nothing is left. onCreate must
 * push SUPPORT_OPTIONS before onViewCreated calls showCurrentState. Live support appears only
 * after HelpSupportViewModel answers with a phone number, and a submitted feedback closes the
 * dialog only once FeedbackViewModel reports success.
 */
package com.jalnolin.android.merchant.helpsupport.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.DialogWindowBase
import com.jalnolin.android.merchant.feedback.FeedbackViewModel
import com.jalnolin.android.merchant.helpsupport.HelpSupportViewModel
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.EventObserver
import kotlinx.android.synthetic.main.layout_dialog_help_support.*

class HelpSupportDialogFragment : DialogWindowBase(),
    HelpOptionsView.HelpOptionsListener,
    LiveSupportView.LiveSupportListener,
    LeaveFeedbackView.LeaveFeedbackListener {

    companion object {
        private val TAG = HelpSupportDialogFragment::class.java.name ?: ""
        fun getTag() = TAG
        fun createInstance() = HelpSupportDialogFragment()
    }

    // Holds the formatted phone number from the last successful phone result; getPhoneNumber
    // returns it.
    private var title: String? = null

    // Scoped to the activity, so the dialog gets the same instance as the activity and its other
    // fragments; reading it while detached throws RuntimeException.
    private val helpSupportViewModel by lazy {
        activity?.run {
            ViewModelProviders.of(this)[HelpSupportViewModel::class.java]
        } ?: throw RuntimeException("Invalid Activity in ViewModel Instantiation")
    }

    // Shares the same activity scope; its result LiveData reports whether a feedback submission
    // succeeded.
    private val helpCenterViewModel by lazy {
        activity?.run {
            ViewModelProviders.of(this)[FeedbackViewModel::class.java]
        } ?: throw RuntimeException("Invalid Activity in ViewModel Instantiation")
    }

    private val viewStateStack = ViewStateStack()

    // Returns the container after swapping in the view, or null when the container view is not
    // available.
    private fun replaceContainerContent(view: View) =
            helpSupportContainer?.let {
                it.removeAllViews()
                it.addView(view)
                it
            }

    // Any failure closes the dialog outright and clears the loading signal rather than showing a
    // message.
    private fun showError() {
        dismiss()
        helpSupportViewModel.hideLoading()
    }

    // Each create method returns null without a context, and its caller then dismisses; the flag
    // passed to bindListener is true only while viewStack is empty.
    private fun createFeedbackView() = context?.let {
        val feedbackView = LeaveFeedbackView(it)
        feedbackView.bindListener(this, viewStack.isEmpty())
        feedbackView
    }

    private fun createLiveSupportView() = context?.let {
        val liveSupportView = LiveSupportView(it)
        liveSupportView.bindListener(this, viewStack.isEmpty())
        liveSupportView
    }

    private fun createSupportOptionsView() = context?.let {
        val optionsView = HelpOptionsView(it)
        optionsView.bindListener(this, viewStack.isEmpty())
        optionsView
    }

    // Pops the top view and the top state together. For example, with states SUPPORT_OPTIONS then
    // FEEDBACK on top, it collapses the window, leaves SUPPORT_OPTIONS on top and, if a view
    // remains, shows the view now on top of viewStack.
    private fun popView() {
        viewStack.pop()
        // Remove the FEEDBACK state from our stack and reset our dialog window
        if (viewStateStack.peekState() == ViewState.FEEDBACK) {
            collapseDialogWindow()
        }
        viewStateStack.popState()
        if (viewStack.isEmpty()) {
            // No view left so close dialog
            dismiss()
        } else {
            // Replace container view with previous view
            val previousViewState = viewStack.peek()
            // Passing true takes the forward branch of replaceContainerView, which does not push,
            // so the restored view is not added to viewStack a second time.
            replaceContainerView(previousViewState, true)
        }
    }

    private fun observeViewModels() {
        // A success with a number stores it and opens live support; a success without data, or an
        // error, closes the dialog.
        helpSupportViewModel.getPhoneNumber().observe(viewLifecycleOwner, EventObserver { res ->
            when (res.status) {
                Result.Status.SUCCESS -> res.data?.let {
                    title = it
                    showLiveSupport()
                } ?: showError()
                Result.Status.ERROR -> showError()
                else -> Unit
            }
        })
        helpCenterViewModel.result.observe(viewLifecycleOwner, EventObserver { res ->
            when (res.status) {
                // A sent feedback closes the dialog and raises the loading signal on the shared
                // HelpSupportViewModel.
                Result.Status.SUCCESS -> {
                    dismiss()
                    helpSupportViewModel.showLoading()
                }
                Result.Status.ERROR -> showError()
                else -> {
                }
            }
        })
    }

    private fun showLiveSupport() {
        // LIVE_SUPPORT goes on top of SUPPORT_OPTIONS, so stepping back from live support returns
        // to the options.
        viewStateStack.pushStateChecked(ViewState.LIVE_SUPPORT)
        showCurrentState()
    }

    private fun showCurrentState() {
        val currentState = viewStateStack.peekState()
        // UNSUPPORTED, which peekState returns for an empty stack, shows nothing.
        when (currentState) {
            ViewState.SUPPORT_OPTIONS -> {
                createSupportOptionsView()?.let {
                    replaceContainerView(it)
                } ?: dismiss()
            }
            ViewState.LIVE_SUPPORT -> {
                createLiveSupportView()?.let {
                    replaceContainerView(it)
                } ?: dismiss()
            }
            ViewState.FEEDBACK -> {
                createFeedbackView()?.let {
                    replaceContainerView(it)
                } ?: dismiss()
            }
            else -> {
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.layout_dialog_help_support, container, false)
    }

    override fun getPhoneNumber() = title

    override fun onAction() {
        popView()
    }

    override fun onResume() {
        super.onResume()
        // Resize window and content according to ViewState
        val currentState = viewStateStack.peekState()
        // FEEDBACK fills the screen height for the form; every other state wraps its content.
        val containerHeight = when (currentState) {
            ViewState.FEEDBACK -> ViewGroup.LayoutParams.MATCH_PARENT
            else -> ViewGroup.LayoutParams.WRAP_CONTENT
        }
        changeWindowLayout(height = containerHeight)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModels()
        setupWindow()
        showCurrentState()
    }

    // Posts the reset signal and closes the dialog without touching either stack.
    override fun onSecondOptionSelected() {
        helpSupportViewModel.resetResetSignal()
        dismiss()
    }

    override fun onThirdOptionSelected() {
        // The state is pushed before the window expands, and the feedback view is only built when
        // the expansion finishes, through onEnd.
        viewStateStack.pushStateChecked(ViewState.FEEDBACK)
        helpSupportViewModel.openLeaveFeedback()
        expandDialogWindow(onEnd = { showCurrentState() })
    }

    // Dismissal waits for the FeedbackViewModel result observed in observeViewModels.
    override fun onFeedbackSubmitted(feedback: String) {
        helpCenterViewModel.submitFeedback(feedback)
        helpSupportViewModel.openLeaveAppFeedback()
    }

    override fun replaceContainerView(view: View, forward: Boolean) {
        if (forward) {
            // dialogExpanded is cleared after one instant swap, so the next replacement animates
            // again.
            if (dialogExpanded) {
                // Current container expanded so replace view without animating out/in
                replaceContainerContent(view)
                dialogExpanded = false
            } else {
                // View needs resizing so animate out of view before replacing and animating in
                slideContainer(helpSupportContainer, true) {
                    replaceContainerContent(view)
                }
            }
        } else {
            when {
                viewStack.isEmpty() -> {
                    // Empty view stack so just add view to container
                    replaceContainerContent(view)
                }
                dialogExpanded -> {
                    // Current container expanded so replace view without animating out/in
                    replaceContainerContent(view)
                    dialogExpanded = false
                }
                else -> {
                    // Current container has fixed dimensions so animate out of view before replacing and
                    // animating in
                    slideContainer(helpSupportContainer, false) {
                        replaceContainerContent(view)
                    }
                }
            }
            // Push view if not already on top of the view stack
            if (viewStack.isEmpty() || viewStack.peek() != view) {
                viewStack.push(view)
            }
        }
    }

    // Contact support only starts the phone lookup; the live support panel appears when the
    // getPhoneNumber LiveData delivers a result.
    override fun onFirstOptionSelected() {
        helpSupportViewModel.fetchPlace()
        helpSupportViewModel.openContactSupport()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the first panel; because onCreate runs before onViewCreated, showCurrentState finds
        // SUPPORT_OPTIONS on top.
        viewStateStack.pushState(ViewState.SUPPORT_OPTIONS)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
