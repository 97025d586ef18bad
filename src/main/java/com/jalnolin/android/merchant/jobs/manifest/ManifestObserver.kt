/*
 * Observer that feeds consumed animation events to the fragment, posting click listeners after the
 * enter animation or refreshing the job when no animation runs.
 */
package com.jalnolin.android.merchant.jobs.manifest

import androidx.lifecycle.Observer
import com.jalnolin.android.merchant.util.Event

/**
 * Animates the manifest when an animation event addressed to the manifest fragment arrives.
 */
internal class ManifestObserver(private val fragment: JobManifestFragment) :
    Observer<Event<FragmentAnimationData>> {

    override fun onChanged(event: Event<FragmentAnimationData>) {
        onManifestEvent(event)
    }

    fun onManifestEvent(event: Event<FragmentAnimationData>) {
        // peekContent reads the target without consuming it, so events for other fragment types
        // stay unhandled.
        if (event.peekContent().fragmentType != ManifestFragmentType.FRAGMENT_TYPE_MANIFEST) return

        // Yields null once the event was consumed, so a redelivered event does not animate twice.
        val manifestModel = event.getContentIfNotHandled() ?: return
        // With no fragment view, the event is consumed and dropped without animating.
        fragment.view?.let { fragmentView ->
            fragment.startManifestAnimation(fragmentView, manifestModel, onEnterEnd = {
                fragment.postClickListeners()
            }, onNoAnimation = {
                fragment.refreshJob(false)
            })
        }
    }
}
