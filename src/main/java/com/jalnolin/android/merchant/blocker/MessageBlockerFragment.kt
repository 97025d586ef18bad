/*
 * Adds a title and a message to the blocker screen and keeps them, and the skip button's
 * visibility, in step with the current state.
 */
package com.jalnolin.android.merchant.blocker

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.showOrHide

abstract class MessageBlockerFragment: BlockerFragment() {

    private var titleView: TextView? = null
    private var messageView: TextView? = null

    /**
     * Setting the state before the views are bound only stores the value, because every view
     * update is null-safe.
     */
    override var state: BlockerUseCase = BlockerUseCase.UNSUPPORTED
        set(value) {
            // A null title or msg leaves the text that is already on screen unchanged.
            value.title?.let {
                titleView?.setText(getString(it))
            }

            value.msg?.let {
                messageView?.setText(getString(it))
            }

            skipButton?.showOrHide(value.allowSkip)

            field = value
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These are bound after super runs, so they are still null while setupListeners executes.
        titleView = view.findViewById(R.id.blockerTitle)
        messageView = view.findViewById(R.id.blockerMsg)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
