/*
 * Shows a help dialog whose content area holds one swappable view, starting with the support
 * options panel. Once the view exists, onViewCreated injects dependencies, prepares the window,
 * places the options panel and then sizes the window after layout. The panel reports back through
 * the listener methods: its close actions dismiss the dialog, and its schedule action is passed to
 * the activity-wide view model. replaceContainerView chooses between an immediate swap and a slide
 * animation using the dialogExpanded flag and the viewStack from the base class, and records new
 * views on that stack.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProviders
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.setFragmentWindowSize
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.base.DialogWindowBase
import com.jalnolin.android.merchant.blocker.BlockerViewModel
import javax.inject.Inject

class HelpSupportDialogFragment2 : DialogWindowBase(), SupportOptionsView.SupportOptionsListener {

    @Inject
    lateinit var analyticsLogWrapper: AnalyticsTracker

    companion object {

        fun newInstance(): HelpSupportDialogFragment2 {
            return HelpSupportDialogFragment2()
        }

        val TAG: String = HelpSupportDialogFragment2::class.java.name ?: ""

    }

    /**
     * Resolved on first use from the hosting activity, so the dialog shares one BlockerViewModel
     * with the activity's other screens; reading it while detached throws.
     */
    private val viewModel: BlockerViewModel by lazy {
        (activity?.let { activity ->
            ViewModelProviders.of(activity).get(BlockerViewModel::class.java)
        } ?: throw RuntimeException("Invalid Activity in ViewModel Instantiation"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.layout_dialog_help_support, container, false)
    }

    override fun onAction() {
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity?.application as MerchantApplication)
                .appComponent
                .inject(this)

        // Injection above must come first because setupSupportView reads analyticsLogWrapper, a
        // lateinit that throws if read before inject.
        setupWindow()
        setupSupportView(view)
        // Posting defers sizing until after the first layout pass, when measuredWidth and
        // measuredHeight hold real values instead of zero.
        view.post { resizeDialog(view) }
    }


    private fun setupSupportView(view: View) {
        val supportView = SupportOptionsView(view.context)
        supportView.bind(this, viewStack.isEmpty(), analyticsLogWrapper)
        replaceContainerView(supportView)

    }

    /**
     * Window size is the content's measured size plus the root view's padding, e.g. 600 px wide
     * with 24 px left and right padding gives 648.
     */
    override fun resizeDialog(view: View) {
        view.rootView.let { rootView ->
            val width = view.measuredWidth + rootView.paddingLeft + rootView.paddingRight
            val height = view.measuredHeight + rootView.paddingTop + rootView.paddingBottom
            setFragmentWindowSize(width, height)

        }
    }

    override fun onOptionScheduleClicked() {
        viewModel.postCalendlyUrl()
    }

    /**
     * Clearing first keeps exactly one child in the container; returns null and does nothing when
     * the fragment has no view or the container is not found.
     */
    private fun addViewToContainer(view: View): FrameLayout? {
        return this.view
                ?.findViewById<FrameLayout>(ViewIds.helpSupportContainer)
                ?.apply {
                    this.removeAllViews()
                    this.addView(view)
                }
    }

    override fun replaceContainerView(viewToAdd: View, forceReplace: Boolean) {
        if (forceReplace) {
            // A forced replace never pushes onto viewStack; when not expanded, the new view is
            // added only in slideContainer's onEnd callback, after the animation.
            if (dialogExpanded) {
                addViewToContainer(viewToAdd)
                dialogExpanded = false
            } else {
                slideContainer(requireView().findViewById<FrameLayout>(
                        ViewIds.helpSupportContainer), true, onEnd = {
                    addViewToContainer(viewToAdd)
                })
            }
        } else {
            if (viewStack.isEmpty()) {
                addViewToContainer(viewToAdd)
            } else if (dialogExpanded) {
                addViewToContainer(viewToAdd)
                dialogExpanded = false
            } else {
                slideContainer(requireView().findViewById<FrameLayout>(
                        ViewIds.helpSupportContainer), false, onEnd = {
                    addViewToContainer(viewToAdd)
                })
            }
            // The push happens right away even when the view itself is added later by the slide
            // callback, and is skipped when viewToAdd is already on top, so repeated calls leave
            // one entry.
            if (viewStack.isEmpty() || !(viewStack.peek() == viewToAdd)) {
                viewStack.push(viewToAdd)
            }
        }
    }
}
