/*
 * Base for blocker screens: it binds the shared skip button once the view exists, then lets each
 * subclass attach its own click handlers.
 */
package com.jalnolin.android.merchant.blocker

import android.os.Bundle
import android.view.View
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.BaseFragment

abstract class BlockerFragment : BaseFragment() {

    protected var skipButton: View? = null
        private set

    open var state: BlockerUseCase = BlockerUseCase.UNSUPPORTED

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stays null when the layout has no skipForNowButton.
        skipButton = view.findViewById(R.id.skipForNowButton)

        // Runs after skipButton is bound, so subclasses can use it here.
        setupListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    protected abstract fun setupListeners()
}
