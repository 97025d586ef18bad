/*
 * Shows the app-update blocker screen and reports its two button taps to the hosting context. The
 * host is cast to EventListener in onAttach, which runs before the view exists, so the click
 * handlers wired later through setupListeners can always reach it.
 */
package com.jalnolin.android.merchant.blocker

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalnolin.android.merchant.R
import kotlinx.android.synthetic.main.fragment_app_update.*

class AppUpdateFragment: MessageBlockerFragment() {

    private lateinit var eventListener: EventListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_app_update, container, false)
    }

    override fun setupListeners() {
        // Passes the current state so the host can tell which update case was acted on.
        appUpdateButton?.setOnClickListener {
            eventListener.onActionClicked(state)
        }
        skipButton?.setOnClickListener {
            eventListener.onSkipClicked()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement EventListener fails here, with a message naming both the
        // host and this fragment.
        try {
            eventListener = context as EventListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement ${EventListener::class.java.simpleName} on $this")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface EventListener {
        fun onActionClicked(state: BlockerUseCase?)
        fun onSkipClicked()
    }

    companion object {

        fun createInstance(): AppUpdateFragment {
            return AppUpdateFragment()
        }
    }

}
