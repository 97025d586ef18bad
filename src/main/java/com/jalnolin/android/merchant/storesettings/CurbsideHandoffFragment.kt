/*
 * Hosts a dialog that steps through up to three screens: handoff types, an instructions menu, and
 * an editor for one set of instructions. ViewStateStack tracks which screen is current, while
 * viewStack holds the views already shown. Popping back through onAction or a saved edit therefore
 * slides the earlier view back in instead of rebuilding it. The CurbsideHandoffData read from the
 * arguments is shared by every screen and edited in place as instructions are saved. onCreate must
 * push the first state before onViewCreated calls showCurrentView. The dialog closes when the view
 * model reports a save, or when no view is left or none can be built.
 */
package com.jalnolin.android.merchant.storesettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProviders
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.DialogWindowBase
import com.jalnolin.android.merchant.service.model.place.HandoffType
import com.jalnolin.android.merchant.util.EventObserver
import kotlinx.android.synthetic.main.layout_dialog_curbside_handoff.*

class CurbsideHandoffFragment: DialogWindowBase(),
    CurbsideHandoffTypesView.CurbsideHandoffTypesListener,
    CurbsideInstructionsView.CurbsideInstructionsListener,
    PickupInstructionsView.EditInstructionsListener {

    // Scoped to the activity, so every caller asking that activity for StoreSettingsViewModel2
    // gets the same instance. First access throws if the fragment has no activity.
    private val viewModel: StoreSettingsViewModel2 by lazy {
        activity?.run {
            ViewModelProviders.of(this).get(StoreSettingsViewModel2::class.java)
        } ?: throw RuntimeException("Invalid Activity in ViewModel Instantiation")
    }

    // Set in onCreate from the arguments and mutated in place by onInstructionsSaved. When it is
    // null, the create functions return their views unbound.
    private var handoffData: CurbsideHandoffData? = null
    // Must be set before the edit screen is shown, because createEditInstructionsView returns null
    // without it and the dialog is dismissed.
    private var selectedInstructionsType: PickupInstructionsType? = null
    // Kept so that saved instructions can update its subtitles while it sits beneath the edit
    // screen.
    private var instructionsOptionsView: CurbsideInstructionsView? = null

    private val viewStateStack = ViewStateStack()

    // The dialog is not closed here; it closes when the view model emits a save event (see
    // observeViewModel).
    override fun onCurbsideSave(curbsideHandoffData: CurbsideHandoffData) {
        viewModel.saveHandoffData(curbsideHandoffData)
    }

    override fun onHandoffTypesContinue(handoffData: CurbsideHandoffData) {
        this.handoffData = handoffData
        // Moves from CURBSIDE_OPTIONS to CURBSIDE_INSTRUCTIONS_OPTIONS. The new view is built only
        // after the window expansion finishes.
        viewStateStack.pushNextState()
        expandDialogWindow(onEnd = {
            showCurrentView()
        })
    }

    override fun onInstructionsSaved(pickupInstructionsData: PickupInstructionsData) {
        handoffData?.run {
            val instructionsValue = pickupInstructionsData.pickupInstructionsValue
            when(pickupInstructionsData.pickupInstructionsType) {
                PickupInstructionsType.CUSTOMER_INSTRUCTIONS -> {
                    customerInstructions = instructionsValue
                    // The flag reaches the options view only when that view is rebuilt. The
                    // subtitle call updates the instance already on the stack.
                    viewStateStack.setCustomerInstructionsSet(true)
                    instructionsOptionsView?.setCustomerInstructionsSubtitle(instructionsValue)
                }
                PickupInstructionsType.POSTMATE_INSTRUCTIONS -> {
                    postmateInstructions = instructionsValue
                    viewStateStack.setPostmateInstructionsSet(true)
                    instructionsOptionsView?.setPostmateInstructionsSubtitle(instructionsValue)
                }
            }
            // Returns to the instructions options view; the saved value is already on handoffData.
            popView()
        } ?: dismiss()
    }

    override fun onAction() {
        popView()
    }

    override fun onCustomerInstructionsClick(instructions: String) {
        // Pushes CURBSIDE_EDIT_INSTRUCTIONS. selectedInstructionsType is set before
        // showCurrentView because the edit view reads it.
        viewStateStack.pushNextState()
        selectedInstructionsType = PickupInstructionsType.CUSTOMER_INSTRUCTIONS
        showCurrentView()
    }

    override fun onPostmateInstructionsClick(instructions: String) {
        viewStateStack.pushNextState()
        selectedInstructionsType = PickupInstructionsType.POSTMATE_INSTRUCTIONS
        showCurrentView()
    }

    // Create editing instructions view (customer or postmate,
    // depending on which type the user selected from the options view)
    private fun createEditInstructionsView(): PickupInstructionsView? {
        return context?.let { c ->
            selectedInstructionsType?.let { type ->
                val instructionsView = PickupInstructionsView(c)
                handoffData?.let { data ->
                    val instructionsValue = if (type == PickupInstructionsType.CUSTOMER_INSTRUCTIONS) {
                        // The default is prefilled only when the user's text is null or empty and
                        // the matching handoff type is CURBSIDE. Example: customerInstructions ""
                        // with a CURBSIDE pickup shows defaultCustomerInstructions, while with any
                        // other pickup type it shows "".
                        if (data.customerInstructions.isNullOrEmpty() && data.pickupHandoffType == HandoffType.CURBSIDE) {
                            data.defaultCustomerInstructions
                        } else {
                            data.customerInstructions
                        }
                    } else {
                        // Same rule for postmate instructions, based on deliveryHandoffType.
                        if (data.postmateInstructions.isNullOrEmpty() && data.deliveryHandoffType == HandoffType.CURBSIDE) {
                            data.defaultPostmateInstructions
                        } else {
                            data.postmateInstructions
                        }
                    }
                    instructionsView.bind(
                        this,
                        PickupInstructionsData(type, instructionsValue),
                        true,
                        viewStack.isEmpty()
                    )
                }
                // Returned even when handoffData is null; in that case it is simply left unbound.
                instructionsView
            }
        }
    }

    // Create the instructions options view (customer/postmate options and subtitles)
    private fun createInstructionsOptionsView(): CurbsideInstructionsView? {
        return context?.let { c ->
            CurbsideInstructionsView(c).apply {
                handoffData?.let { bind(
                    this@CurbsideHandoffFragment,
                    it,
                    viewStack.isEmpty(),
                    viewStateStack.isCustomerInstructionsSet(),
                    viewStateStack.isPostmateInstructionsSet()
                ) }
            }
        }
    }

    // Create the handoff options view
    private fun createHandoffOptionsView(): CurbsideHandoffTypesView? {
        return context?.let { c ->
            CurbsideHandoffTypesView(c).apply {
                handoffData?.let {
                    bind(this@CurbsideHandoffFragment, it, viewStack.isEmpty())
                }
            }
        }
    }

    private fun popView() {
        // The collapse check reads the state being left before it is popped. Leaving the
        // instructions options screen goes back to the handoff types, so the window shrinks back.
        viewStack.pop()
        if (viewStateStack.currentState == CurbsideViewState.CURBSIDE_INSTRUCTIONS_OPTIONS) {
            this.collapseDialogWindow()
        }
        viewStateStack.popState()
        // Removing the last view closes the dialog. Otherwise the previous view is shown again
        // with slideIn true, which does not push it a second time.
        if (viewStack.isEmpty()) {
            dismiss()
        } else {
            replaceContainerView(viewStack.peek(), true)
        }
    }

    private fun observeViewModel() {
        // Any save event closes the dialog; its content is ignored.
        viewModel.getSaveEvents().observe(viewLifecycleOwner, EventObserver {
            dismiss()
        })
    }

    // The UNSUPPORTED state shows nothing. A view that cannot be created leads to dismiss().
    private fun showCurrentView() {
        // Each branch dismisses when its create function returns null. That happens when context
        // is null, or for the edit screen when no type was selected.
        when (viewStateStack.currentState) {
            CurbsideViewState.CURBSIDE_OPTIONS ->
                createHandoffOptionsView()?.run {
                    replaceContainerView(this)
                } ?: dismiss()
            CurbsideViewState.CURBSIDE_INSTRUCTIONS_OPTIONS ->
                createInstructionsOptionsView()?.run {
                    instructionsOptionsView = this
                    replaceContainerView(this)
                } ?: dismiss()
            CurbsideViewState.CURBSIDE_EDIT_INSTRUCTIONS -> createEditInstructionsView()?.run {
                replaceContainerView(this)
            } ?: dismiss()
            else -> null
        }
    }

    // Container is FrameLayout, so we remove the current
    // screen and add the new one dynamically
    private fun setContainerView(viewToAdd: View): FrameLayout? {
        // Does nothing and returns null when the container view is not available.
        return curbsideHandoffContainer?.apply {
            removeAllViews()
            addView(viewToAdd)
        }
    }

    // Shows the view directly while the dialog is expanded, otherwise slides the container.
    // Only views shown with slideIn == false are pushed onto the view stack.
    override fun replaceContainerView(viewToAdd: View, slideIn: Boolean) {
        // When dialogExpanded is set, the swap happens at once and the flag is cleared, so only
        // the first view after an expansion skips the slide.
        if (slideIn) {
            if (dialogExpanded) {
                setContainerView(viewToAdd)
                dialogExpanded = false
            } else {
                slideContainer(curbsideHandoffContainer, true) { setContainerView(viewToAdd) }
            }
        } else if (!slideIn) {
            // The first view is added without animation
            when {
                viewStack.isEmpty() -> setContainerView(viewToAdd)
                dialogExpanded -> {
                    setContainerView(viewToAdd)
                    dialogExpanded = false
                }
                else -> {
                    slideContainer(curbsideHandoffContainer, false) { setContainerView(viewToAdd) }
                }
            }
            // Don't push the view again if it is already on top
            if (viewStack.isEmpty() || viewStack.peek() != viewToAdd) {
                viewStack.push(viewToAdd)
            }
        }
    }

    companion object {

        /**
         * Falls back to an empty string if the class name is null.
         */
        private val TAG: String = CurbsideHandoffFragment::class.java.name ?: ""
        val tag: String
            get() = TAG

        fun newInstance(curbsideHandoffData: CurbsideHandoffData) = CurbsideHandoffFragment().apply {
            val args = Bundle().apply {
                // The key must match the one read in onCreate.
                putParcelable("curbside_handoff_data", curbsideHandoffData)
            }
            arguments = args
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.layout_dialog_curbside_handoff, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The handoff types screen wraps its content, and later screens fill the window height.
        // Example: resuming on the edit screen applies MATCH_PARENT.
        val heightPx = if (viewStateStack.currentState == CurbsideViewState.CURBSIDE_OPTIONS) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
        changeWindowLayout(height = heightPx)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts observing before the first view is shown. showCurrentView depends on the state
        // that onCreate pushed.
        observeViewModel()
        setupWindow()
        showCurrentView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        args?.run {
            handoffData = getParcelable("curbside_handoff_data")
            handoffData?.let {
                // Sets the starting screen. Without handoff data the stack stays empty.
                viewStateStack.pushState(CurbsideViewState.CURBSIDE_OPTIONS)
            } ?: dismiss()
        } ?: dismiss()
        // An empty stack reads as UNSUPPORTED, so this check also catches missing arguments.
        if (viewStateStack.isUnsupportedState()) {
            dismiss()
        }
    }
}
