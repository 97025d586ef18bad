/*
 * Shows a fixed layout and forwards its two button clicks to the hosting context, which must
 * implement DndEventListener. The host is captured in onAttach and receives onEnableNotification
 * or onSkip from the listeners wired in setupListeners.
 */
package com.jalnolin.android.merchant.blocker

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class DndAccessFragment: MessageBlockerFragment() {

    interface DndEventListener {
        fun onEnableNotification()
        fun onSkip()
    }

    companion object {
        fun newInstance(): DndAccessFragment {
            return DndAccessFragment()
        }
    }

    private lateinit var eventListener: DndEventListener

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails fast at attach time with a message naming both the context and this fragment,
        // rather than failing later on the first click.
        try {
            eventListener = context as DndEventListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement ${DndEventListener::class.java.simpleName} on $this")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_dnd_access, container, false)
    }

    override fun setupListeners() {
        // Both lookups go through nullable views, so if the view does not exist yet, no listener
        // is attached and nothing is reported.
        view?.findViewById<ProgressIndicatorButton>(ViewIds.enableNotification)?.setOnClickListener {
            eventListener.onEnableNotification()
        }

        skipButton?.setOnClickListener {
            eventListener.onSkip()
        }
    }
}
