/*
 * Shows a dialog that asks the user to pick yes, no or unknown, and reports the choice to
 * analytics and to the host activity's DashboardViewModel before closing. onViewCreated must
 * inject dependencies before the first analytics call. It then sets up the window and puts a
 * UberMigrationCheckView into the help container. replaceContainerView swaps the container's
 * single child, either at once or inside an inherited slide animation, and pushes forward moves
 * onto the inherited viewStack. The check view calls back into the four listener methods, and each
 * of them dismisses the dialog.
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
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.base.DashboardViewModel
import com.jalnolin.android.merchant.base.DialogWindowBase
import javax.inject.Inject

class HelpSupportDialogFragment : DialogWindowBase(), UberMigrationCheckView.UberMigrationCheckListener {

    @Inject
    lateinit var analyticsLogWrapper: AnalyticsTracker

    /**
     * Uses the activity scope, so this dialog and the activity share one ViewModel instance. It is
     * resolved on first access and throws if the fragment is not attached by then.
     */
    private val viewModel: DashboardViewModel by lazy {
        (activity ?: throw RuntimeException("Invalid Activity in ViewModel Instantiation"))
            .run {
                ViewModelProviders.of(this).get(DashboardViewModel::class.java)
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Uses the fragment's own layoutInflater rather than the parameter. Container is passed
        // only for layout params; attachToRoot false leaves adding the view to the framework.
        return layoutInflater.inflate(R.layout.layout_dialog_help_support, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity?.application as MerchantApplication).appComponent.inject(this)

        analyticsLogWrapper.trackViewedUberMigrationTabletReceivedDialog()

        // Setup UI
        setupWindow()
        // setup callback & listeners
        showOptionsView(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each option handler logs a click event labelled with its choice, calls a different ViewModel
     * method and then dismisses. "Yes" maps to showPromptFlag, "No" to dismissPromptFlag and
     * "Unknown" to hidePromptFlag.
     */
    override fun onYesSelected() {
        analyticsLogWrapper.trackUberMigrationTabletReceivedDialogClick(
            UberMigrationAnalyticsEvent.Builder().apply { setType(type = "Yes") }
                .build()
        )
        viewModel.showPromptFlag()
        dismiss()
    }

    override fun onNoSelected() {
        analyticsLogWrapper.trackUberMigrationTabletReceivedDialogClick(
            UberMigrationAnalyticsEvent.Builder().apply { setType(type = "No") }
                .build()
        )
        viewModel.dismissPromptFlag()
        dismiss()
    }

    override fun onUnknownSelected() {
        analyticsLogWrapper.trackUberMigrationTabletReceivedDialogClick(
            UberMigrationAnalyticsEvent.Builder().apply { setType(type = "Unknown") }
                .build()
        )
        viewModel.hidePromptFlag()
        dismiss()
    }

    /**
     * Reached from the check view's top-left nav button. It logs a dismissal rather than a click.
     */
    override fun onAction() {
        analyticsLogWrapper.trackUberMigrationTabletReceivedDialogDismissed()
        dismiss()
    }

    /**
     * With skipStackChange the stack is left alone and the view is swapped in, either directly
     * when dialogExpanded is set (which clears it) or after a reverse slide. Otherwise the first
     * view (empty stack) and the expanded case swap directly, any other case slides forward, and
     * the view is pushed unless it is already on top. Example: the first call from showOptionsView
     * adds optionsView with no animation and leaves the stack size at 1.
     */
    override fun replaceContainerView(viewToAdd: View, skipStackChange: Boolean) {
        if (skipStackChange) {
            if (dialogExpanded) {
                addViewToHelpContainer(viewToAdd)
                dialogExpanded = false
            } else {
                val helpSupportContainer: FrameLayout? =
                    view?.findViewById(ViewIds.helpSupportContainer)
                // The !! throws if the view is gone or lacks the container. The swap runs only in
                // the slide's completion callback.
                slideContainer(helpSupportContainer!!, reverse = true)
                { addViewToHelpContainer(viewToAdd) }
            }
        } else {
            if (viewStack.isEmpty()) {
                addViewToHelpContainer(viewToAdd)
            } else {
                if (dialogExpanded) {
                    addViewToHelpContainer(viewToAdd)
                    dialogExpanded = false
                } else {
                    val helpSupportContainer: FrameLayout? =
                        view?.findViewById(ViewIds.helpSupportContainer)
                    slideContainer(helpSupportContainer!!, false)
                    { addViewToHelpContainer(viewToAdd) }
                }
            }

            // The top check keeps a repeated call with the same view from pushing a duplicate
            // entry.
            if (viewStack.isEmpty() || viewStack.peek() != viewToAdd) {
                viewStack.push(viewToAdd)
            }
        }
    }

    private fun showOptionsView(view: View) {
        val optionsView = UberMigrationCheckView(view.context).apply {
            // isEmpty is read before replaceContainerView pushes, so the first options view is
            // bound with isActionType true.
            this.bindListener(this@HelpSupportDialogFragment, viewStack.isEmpty())
        }
        replaceContainerView(optionsView)
    }

    /**
     * removeAllViews keeps at most one child in the container. Returns null and does nothing when
     * the fragment has no view or the id is absent.
     */
    private fun addViewToHelpContainer(view: View): FrameLayout? =
        this.view?.findViewById<FrameLayout>(ViewIds.helpSupportContainer)?.also {
            it.removeAllViews()
            it.addView(view)
        }

    companion object {
        /**
         * Falls back to an empty string if the class name is null.
         */
        private val TAG = HelpSupportDialogFragment::class.java.name ?: ""

        fun getTag(): String {
            return TAG
        }

        fun newInstance(): HelpSupportDialogFragment {
            return HelpSupportDialogFragment()
        }
    }
}
