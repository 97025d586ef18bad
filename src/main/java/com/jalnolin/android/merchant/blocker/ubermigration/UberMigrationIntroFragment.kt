/*
 * Shows the intro screen of the migration flow and hands navigation to the hosting activity, which
 * must implement UberMigrationActions. onViewCreated injects, registers a view-lifecycle observer
 * on the activity-scoped view model, wires the buttons and then asks the view model to load intro
 * data. Each emission stores the migration state, sets the screen background from it, and either
 * leaves the screen for UNKNOWN or fills in texts and styles or hides the skip and close buttons.
 * Click handlers read the stored state, so continue does nothing until the first emission, while
 * skip and close still navigate back without it.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.blocker.BlockerFragment
import com.jalnolin.android.merchant.blocker.BlockerViewModel
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton
import javax.inject.Inject

class UberMigrationIntroFragment : BlockerFragment() {

    @Inject
    lateinit var analyticsLogWrapper: AnalyticsTracker

    /**
     * Shared with the activity's other screens; throws RuntimeException when read without an
     * attached activity.
     */
    private val viewModel: BlockerViewModel by lazy {
        (activity?.let { activity ->
            ViewModelProviders.of(activity).get(BlockerViewModel::class.java)
        } ?: throw RuntimeException("Invalid Activity in ViewModel Instantiation"))
    }

    /**
     * Set in onAttach, which runs before any view callback, so the observer and click handlers can
     * rely on it.
     */
    private lateinit var eventListener: UberMigrationActions
    /**
     * Null until the first emission from introLiveData; click handlers use it to decide whether to
     * log and, for continue, whether to act at all.
     */
    private var currentMigrationInfo: MigrationState? = null

    /**
     * Computed once on first use; falls back to 0f when the fragment has no context at that
     * moment.
     */
    private val capsuleRadius: Float by lazy {
        context?.resources?.getDimensionPixelSize(R.dimen.default_capsule_radius)?.toFloat() ?: 0f
    }

    companion object {
        init {
            UberMigrationIntroFragment::class.java.name
        }

        /**
         * Attaches an empty arguments Bundle.
         */
        fun newInstance(): UberMigrationIntroFragment {
            val fragment = UberMigrationIntroFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_uber_migration_guide_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity?.application as MerchantApplication)
                .appComponent
                .inject(this)

        // The observer is tied to viewLifecycleOwner, so updates stop when the view is destroyed
        // and the requireView calls inside it find a view.
        observeViewModel()

        setupListeners()

        // Loading comes last, after the observer and listeners are in place, so the result reaches
        // a fully wired screen.
        viewModel.loadIntroData()
    }

    private fun observeViewModel() {
        viewModel.introLiveData.observe(viewLifecycleOwner, Observer { data ->
            val migrationInfo = data.uberMigrationState
            currentMigrationInfo = migrationInfo
            // The background is applied before the UNKNOWN check, so it is set even when the
            // screen then navigates back.
            requireView().findViewById<ConstraintLayout>(ViewIds.uberMigrationIntroBg).background = ContextCompat.getDrawable(requireView().findViewById<ConstraintLayout>(ViewIds.uberMigrationIntroBg).context, migrationInfo.drawable)
            // An UNKNOWN state has nothing to show, so the screen asks the activity to go back
            // instead of binding content.
            if (migrationInfo == MigrationState.UNKNOWN) {
                eventListener.onBackClicked()
            } else {
                bindIntroContent(data.introTitle, data.introMessage, data.introButtonText, migrationInfo.rippleColor)
            }

        })
    }

    private fun bindIntroContent(
            title: String?,
            subtitle: String?,
            buttonText: String,
            rippleColor: Int?) {
        requireView().findViewById<TextView>(ViewIds.migrationIntroTitle).text = title
        requireView().findViewById<TextView>(ViewIds.migrationIntroSubtitle).text = subtitle
        requireView().findViewById<ProgressIndicatorButton>(ViewIds.continueButton).text = buttonText
        // rippleColor is a colour resource id passed to ContextCompat.getColor; null or 0 means
        // there is none, and then the skip and close buttons are hidden instead of styled.
        if (rippleColor != null && rippleColor != 0) {
            // The skip button gets rounded corners of capsuleRadius; the close icon below gets the
            // same ripple tint without a corner radius.
            skipButton?.let { button ->
                val buttonBackground =
                        DrawableBuilder
                                .createWithCornerRadius(button.context)
                                .setCornerRadius(capsuleRadius)
                                .setDefaultColor(Color.TRANSPARENT)
                                .setTintColor(ContextCompat.getColor(button.context, rippleColor))
                                .setMask()
                                .build()
                button.background = buttonBackground
            }
            view?.findViewById<ImageView>(ViewIds.uberMigrationGuideCloseButton)?.let { button ->
                val buttonBackground =
                        DrawableBuilder
                                .create(button.context)
                                .setDefaultColor(Color.TRANSPARENT)
                                .setTintColor(ContextCompat.getColor(button.context, rippleColor))
                                .setMask()
                                .build()
                button.background = buttonBackground
            }
        } else {
            skipButton?.visibility = View.GONE
            view?.findViewById<ImageView>(ViewIds.uberMigrationGuideCloseButton)?.visibility = View.GONE
        }
    }

    override fun setupListeners() {
        view?.findViewById<ProgressIndicatorButton>(ViewIds.continueButton)?.setOnClickListener {
            // Taps before any state arrives are ignored: no event is logged and onDoneClicked is
            // not called.
            currentMigrationInfo?.apply {
                analyticsLogWrapper.trackUberMigrationIntroCtaClicked(
                        UberMigrationAnalyticsEvent.Builder()
                                .setMigrationState(this)
                                .build()
                )
                eventListener.onDoneClicked()
            }
        }
        skipButton?.setOnClickListener {
            // Skip and close log only when a state is known but always call onBackClicked.
            currentMigrationInfo?.let {
                val event = UberMigrationAnalyticsEvent.Builder()
                        .setLabel(label = "Skip for Now")
                        .setMigrationState(it)
                        .build()
                analyticsLogWrapper.trackUberMigrationIntroSkipClicked(event)
            }
            eventListener.onBackClicked()
        }
        view?.findViewById<ImageView>(ViewIds.uberMigrationGuideCloseButton)?.setOnClickListener {
            currentMigrationInfo?.let {
                val event = UberMigrationAnalyticsEvent.Builder()
                        .setLabel(label = "X Button")
                        .setMigrationState(it)
                        .build()
                analyticsLogWrapper.trackUberMigrationIntroSkipClicked(event)
            }
            eventListener.onBackClicked()
        }
        view?.findViewById<ProgressIndicatorButton>(ViewIds.helpButton)?.setOnClickListener {
            eventListener.onLinkClicked("Intro Screen")
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement UberMigrationActions fails at attach with a message
        // naming the context, the required interface and this fragment.
        eventListener = try {
            context as UberMigrationActions
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement " +
                    "${UberMigrationActions::class.java.simpleName} on $this")
        }

    }


}
