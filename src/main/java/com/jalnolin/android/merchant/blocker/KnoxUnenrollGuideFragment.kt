/*
 * Walks the user through unenroll steps for the model string passed in the arguments. onCreateView
 * resolves that string to a KnoxDevice, or closes through the host listener and returns no view
 * when it is unknown. The view starts on an intro container. The skip button switches to the first
 * step. The continue button then advances currentStep until the last step, where it closes
 * instead. showStep refreshes each step widget and the tab indicator from the step's resource IDs.
 */
package com.jalnolin.android.merchant.blocker

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton
import com.jalnolin.android.merchant.widgets.TabIndicatorView

class KnoxUnenrollGuideFragment: BlockerFragment() {

    companion object {
        /**
         * The argument key written here must match the one read back in onCreateView.
         */
        fun newInstance(deviceType: String): KnoxUnenrollGuideFragment {
            return KnoxUnenrollGuideFragment().apply {
                arguments = Bundle().apply {
                    putString("key_knox_unenroll_device_type", deviceType)
                }
            }
        }
    }

    interface KnoxUnenrollListener {
        fun onClose()
    }

    /**
     * Set only in onCreateView. onViewCreated and the click handlers read it without checks, which
     * works because Android skips onViewCreated when onCreateView returns null.
     */
    private lateinit var unenrollDevice: KnoxDevice
    /**
     * Stays null until the skip button starts the steps; continue clicks do nothing while it is
     * null.
     */
    private var currentStep: KnoxUnenrollStep? = null
    private lateinit var eventListener: KnoxUnenrollListener

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            eventListener = context as KnoxUnenrollListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement ${KnoxUnenrollListener::class.java.simpleName} on $this")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.getString("key_knox_unenroll_device_type")?.let {
            KnoxDevice.fromDeviceType(it)?.let { knoxDevice ->
                unenrollDevice = knoxDevice
            }
        }

        // A missing argument or an unmatched model leaves unenrollDevice uninitialized, so the
        // host is told to close and no view is created.
        return if (this::unenrollDevice.isInitialized) {
            inflater.inflate(R.layout.fragment_knox_unenroll_guide, container, false)
        } else {
            eventListener.onClose()
            null
        }
    }

    private fun showStep(step: KnoxUnenrollStep) {
        context?.let { ctx ->
            val stepIndex = unenrollDevice.steps.indexOf(step) + 1

            // The first step shown hides the intro and reveals the step container; later calls
            // repeat this harmlessly.
            setGuideVisible(false)
            view?.findViewById<TextView>(ViewIds.stepLabelTextView)?.let { labelTextView ->
                labelTextView.text = ctx.getString(R.string.knox_unenroll_step_label, stepIndex)
            }
            view?.findViewById<TextView>(ViewIds.stepTitleTextView)?.let { titleTextView ->
                titleTextView.text = ctx.getString(step.titleId)
            }
            // Only these two message resources get the highlighted span; every other message is
            // plain text.
            view?.findViewById<TextView>(ViewIds.stepMsgTextView)?.let { msgTextView ->
                msgTextView.text = if (step.msgId == R.string.sm_t380_step_msg_step_3
                    || step.msgId == R.string.sm_t350_step_msg_step_2) {
                    buildHighlightedMessage(step.msgId, ctx)
                } else {
                    ctx.getString(step.msgId)
                }
            }
            view?.findViewById<ImageView>(ViewIds.stepBackgroundImageView)?.let { imageView ->
                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, step.imageId))
            }
            view?.findViewById<ProgressIndicatorButton>(ViewIds.stepContinueButton)?.let { continueButton ->
                continueButton.text = if (step == unenrollDevice.steps.last()) {
                    ctx.getString(R.string.literal_done)
                } else {
                    ctx.getString(R.string.literal_next)
                }
            }
            view?.findViewById<TabIndicatorView>(ViewIds.unenrollTabView)?.let { tabView ->
                tabView.selectIndicator(stepIndex)
            }
        }
    }

    // Marks characters 25 to 31 of the message in bold red
    private fun buildHighlightedMessage(@StringRes msgId: Int, context: Context): SpannableString {
        // The end index is exclusive, so each span covers indices 25 through 30, six characters.
        // The message must be at least 31 characters long, or setSpan throws.
        return SpannableString(context.getString(msgId)).apply {
            setSpan(
                ForegroundColorSpan(context.getColor(R.color.indicator_red_accent)),
                25,
                31,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                StyleSpan(Typeface.BOLD),
                25,
                31,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment always opens on the intro container, whatever step was shown before.
        setGuideVisible(true)
        // Adds one indicator per step plus one more. For a three-step device this makes four
        // indicators, and showStep selects indicators 1 to 3.
        view.findViewById<TabIndicatorView>(ViewIds.unenrollTabView)?.addIndicators(unenrollDevice.steps.size + 1 )
    }

    /**
     * The intro and step containers are always toggled opposite each other, so exactly one of them
     * is shown.
     */
    private fun setGuideVisible(visible: Boolean) {
        view?.findViewById<View>(ViewIds.unenrollInitContainer)?.let {
            it.showOrHide(visible)
        }
        view?.findViewById<View>(ViewIds.unenrollStepContainer)?.let { containerView ->
            containerView.showOrHide(!visible)
        }
    }

    override fun setupListeners() {
        view?.findViewById<ImageView>(ViewIds.unenrollGuideCloseButton)?.let {
            it.setOnClickListener {
                eventListener.onClose()
            }
        }
        skipButton?.let {
            it.setOnClickListener {
                // Always restarts at the first step. currentStep is set after showStep, so
                // continue advances from step one.
                showStep(unenrollDevice.steps[0]).also {
                    currentStep = unenrollDevice.steps[0]
                }
            }
        }
        view?.findViewById<ProgressIndicatorButton>(ViewIds.stepContinueButton)?.let {
            it.setOnClickListener {
                unenrollDevice.steps.let { steps ->
                    if (currentStep == steps.last()) {
                        eventListener.onClose()
                    } else {
                        currentStep?.let { step ->
                            steps[steps.indexOf(step) + 1].let { nextStep ->
                                showStep(nextStep)
                                currentStep = nextStep
                            }
                        }
                    }
                }
            }
        }
    }
}
