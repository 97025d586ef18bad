/*
 * Keeps the dialog's navigation as a stack of ChangeOrderViewState values, along with the product
 * and preselected modifiers it acts on. The fragment pushes the starting state, pushNextState
 * moves on from the top state depending on whether the chosen product has modifier groups, and
 * popViewState steps back.
 */
package com.jalnolin.android.merchant.jobs.manifest.changeorder

import com.jalnolin.android.merchant.datastore.ProductEntity
import java.util.Stack

class ChangeOrderState {

    /**
     * An empty stack reads as UNSUPPORTED through currentViewState.
     */
    private val viewStateStack = Stack<ChangeOrderViewState>()
    var productUuid: String? = null
    var selectedModifierUuids: Set<String>? = null

    fun pushViewState(viewState: ChangeOrderViewState) : ChangeOrderViewState = viewStateStack.push(viewState)

    val currentViewState: ChangeOrderViewState
        get() = if (viewStateStack.isEmpty()) ChangeOrderViewState.UNSUPPORTED else viewStateStack.peek()

    fun isUnsupported(): Boolean {
        return currentViewState == ChangeOrderViewState.UNSUPPORTED
    }

    /**
     * Add or replace item goes to confirm when productModifierGroupUuids is empty, and to the
     * matching modifier state otherwise, including when the list is null. Modifier states go to
     * confirm, and modify or confirm states go to COMPLETED. An empty stack, COMPLETED or
     * UNSUPPORTED pushes nothing.
     */
    fun pushNextState(product: ProductEntity) {
        if (!viewStateStack.isEmpty()) {
            when (viewStateStack.peek()) {
                ChangeOrderViewState.SELECTION_ADD_ITEM ->  {
                    viewStateStack.push(if (product.productModifierGroupUuids?.isEmpty() == true) ChangeOrderViewState.CONFIRM_ADD_ITEM else ChangeOrderViewState.SELECTION_ADD_MODIFIERS)
                }
                ChangeOrderViewState.SELECTION_ADD_MODIFIERS -> {
                    viewStateStack.push(ChangeOrderViewState.CONFIRM_ADD_ITEM)
                }
                ChangeOrderViewState.SELECTION_REPLACE_ITEM ->  {
                    viewStateStack.push(if (product.productModifierGroupUuids?.isEmpty() == true) ChangeOrderViewState.CONFIRM_REPLACE_ITEM else ChangeOrderViewState.SELECTION_REPLACE_MODIFIERS)
                }
                ChangeOrderViewState.SELECTION_REPLACE_MODIFIERS -> {
                    viewStateStack.push(ChangeOrderViewState.CONFIRM_REPLACE_ITEM)
                }
                ChangeOrderViewState.SELECTION_MODIFY_ITEM, ChangeOrderViewState.CONFIRM_ADD_ITEM, ChangeOrderViewState.CONFIRM_REPLACE_ITEM -> {
                    viewStateStack.push(ChangeOrderViewState.COMPLETED)
                }
                else -> {}
            }
        }
    }

    /**
     * java.util.Stack throws EmptyStackException when there is nothing to pop.
     */
    fun popViewState(): ChangeOrderViewState {
        return viewStateStack.pop()
    }
}
