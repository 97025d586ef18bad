/*
 * Tracks the curbside dialog's current screen as a stack of CurbsideViewState values. It also
 * records whether customer or postmate instructions have been saved. An empty stack reads as
 * UNSUPPORTED. pushNextState advances one step, from CURBSIDE_OPTIONS to
 * CURBSIDE_INSTRUCTIONS_OPTIONS to CURBSIDE_EDIT_INSTRUCTIONS, and does nothing from any other
 * state.
 */
package com.jalnolin.android.merchant.storesettings

import java.util.Stack

class ViewStateStack {
    private val viewStateStack = Stack<CurbsideViewState>()
    private var postmateInstructionsSet = false
    private var customerInstructionsSet = false

    fun isUnsupportedState() = currentState == CurbsideViewState.UNSUPPORTED

    fun setPostmateInstructionsSet(value: Boolean) {
        postmateInstructionsSet = value
    }

    fun setCustomerInstructionsSet(value: Boolean) {
        customerInstructionsSet = value
    }

    val currentState: CurbsideViewState
        get() = if (viewStateStack.isEmpty()) CurbsideViewState.UNSUPPORTED else viewStateStack.peek()

    fun isCustomerInstructionsSet() = customerInstructionsSet

    fun isPostmateInstructionsSet() = postmateInstructionsSet

    fun pushNextState() {
        if (!viewStateStack.isEmpty()) {
            viewStateStack.peek()?.run {
                when (this) {
                    CurbsideViewState.CURBSIDE_OPTIONS -> viewStateStack.push(CurbsideViewState.CURBSIDE_INSTRUCTIONS_OPTIONS)
                    CurbsideViewState.CURBSIDE_INSTRUCTIONS_OPTIONS -> viewStateStack.push(CurbsideViewState.CURBSIDE_EDIT_INSTRUCTIONS)
                    else -> Unit
                }
            }
        }
    }

    fun pushState(viewState: CurbsideViewState) = viewStateStack.push(viewState)

    /**
     * Throws EmptyStackException when the stack is empty, so a pop must follow a push.
     */
    fun popState() = viewStateStack.pop()
}
