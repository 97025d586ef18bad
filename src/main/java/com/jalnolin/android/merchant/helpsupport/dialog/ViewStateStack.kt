/*
 * Keeps the help dialog's panel history as a last-in-first-out stack of ViewState values.
 */
package com.jalnolin.android.merchant.helpsupport.dialog

import java.util.Stack

class ViewStateStack {
    private val stack = Stack<ViewState>()

    fun pushState(viewState: ViewState): ViewState {
        return stack.push(viewState)
    }

    fun peekState(): ViewState {
        // Returns UNSUPPORTED instead of throwing when empty; popState has no such guard, and
        // java.util.Stack.pop throws EmptyStackException on an empty stack.
        return if (stack.isEmpty()) ViewState.UNSUPPORTED else stack.peek()
    }

    /**
     * Pushes exactly like pushState and returns the pushed state.
     */
    fun pushStateChecked(viewState: ViewState): ViewState {
        return stack.push(viewState)
    }

    fun popState(): ViewState {
        return stack.pop()
    }
}
