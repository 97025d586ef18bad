/*
 * Hosts the migration guide as a ViewPager2 carousel with tab indicators, a close or back button
 * and a help button. Once the view exists, it injects dependencies, observes carousel data from
 * the activity's BlockerViewModel and asks that model to load. Each data emission builds a new
 * adapter, attaches the tabs and registers a page-view logger. It also serves as the
 * UberMigrationListener for its pages and FAQ rows. It moves the pager itself for in-guide steps
 * and passes exit, link and done events to the host activity, which must implement
 * UberMigrationActions.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.blocker.BlockerFragment
import com.jalnolin.android.merchant.blocker.BlockerViewModel
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton
import android.content.Context
import javax.inject.Inject

class UberMigrationCarouselFragment : BlockerFragment(), UberMigrationListener {

    /**
     * This is set in onAttach from the host context. Every click handler goes through it, so the
     * fragment must be attached before any of them runs.
     */
    private lateinit var eventListener: UberMigrationActions
    /**
     * This stays null until the first carousel data arrives, and handlers read it with safe calls.
     */
    private var migrationCarouselAdapter: UberMigrationCarouselAdapter? = null
    /**
     * The model is scoped to the activity, so this fragment shares one BlockerViewModel with the
     * activity. Reading it while detached throws.
     */
    private val blockerViewModel by lazy {
        activity?.run {
            ViewModelProviders.of(this).get(BlockerViewModel::class.java)
        } ?: throw RuntimeException("Invalid Activity in ViewModel Instantiation")
    }
    /**
     * Defaults to true and is replaced from the arguments in onViewCreated. It picks the close or
     * back icon, the Exit or Back analytics label, and what the FAQ continue button does.
     */
    private var isOnlyFragment = true

    @Inject
    internal lateinit var analyticsLogWrapper: AnalyticsTracker

    companion object {
        val TAG: String = UberMigrationCarouselFragment::class.java.name ?: ""

        /**
         * The flag travels in the arguments Bundle, so the framework keeps it when it recreates
         * the fragment.
         */
        fun newInstance(isOnlyFragment: Boolean): UberMigrationCarouselFragment {
            return UberMigrationCarouselFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("IS_ONLY_FRAGMENT", isOnlyFragment)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement UberMigrationActions fails at attach time, with a message
        // naming both the context and this fragment.
        try {
            eventListener = context as UberMigrationActions
        } catch (e: ClassCastException) {
            throw ClassCastException(
                "$context must implement ${UberMigrationActions::class.java.simpleName} on $this",
            )
        }
    }

    /**
     * The pages take their data and listener through their constructors, so the framework cannot
     * make them anew from saved state. They are not restored: setupCarousel builds them afresh
     * from carouselIntroLiveData, and the pager keeps no saved record of the old ones.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_uber_migration_carousel, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity?.application as MerchantApplication).appComponent.inject(this)

        // analyticsLogWrapper is injected just before this call. setupCarousel and the click
        // handlers read it, so injection must stay ahead of them.
        observeCarouselIntro()

        requireView().findViewById<ImageView>(ViewIds.uberMigrationGuideCloseButton).apply {
            background = DrawableBuilder
                .create(context)
                .setDefaultColor(Color.TRANSPARENT)
                .setTintColor(ContextCompat.getColor(context, R.color.background_ripple))
                .setMask()
                .build()
        }

        // Without arguments, the flag keeps its default of true and no icon is set here. For
        // example, newInstance(false) gives the left arrow and the "Back" label, while true gives
        // the close icon and "Exit".
        arguments?.run {
            isOnlyFragment = getBoolean("IS_ONLY_FRAGMENT", true)
            val enableIcon = if (isOnlyFragment) R.drawable.ic_close else R.drawable.ic_arrow_left

            requireView().findViewById<ImageView>(ViewIds.uberMigrationGuideCloseButton)
                .setImageResource(enableIcon)
        }

        setupListeners()
        blockerViewModel.loadCarouselIntro()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun observeCarouselIntro() {
        // The observer is bound to viewLifecycleOwner, so it is removed with the view and a fresh
        // one is added when the view is recreated.
        blockerViewModel.carouselIntroLiveData.observe(viewLifecycleOwner, Observer {
            setupCarousel(it)
        })
    }

    private fun setupCarousel(carouselData: UberMigrationCarouselData) {
        // If the view is gone, no adapter is built and nothing is wired.
        view?.let { rootView ->
            migrationCarouselAdapter = UberMigrationCarouselAdapter(
                fragment = this,
                carouselData = carouselData,
                listener = this,
                analyticsLogWrapper = analyticsLogWrapper
            )
            rootView.findViewById<ViewPager2>(ViewIds.uberMigrationCarousel).apply {
                // Saving is turned off so the pager does not try to restore pages that, as the
                // onCreate note explains, cannot be recreated from saved state.
                isSaveEnabled = false
                adapter = migrationCarouselAdapter
            }

            val layoutInflater = LayoutInflater.from(rootView.context)
            // The mediator creates one tab per adapter item and keeps the tab selection and pager
            // position in step. TabIndicatorConfigurator supplies each tab's view.
            TabLayoutMediator(
                rootView.findViewById(ViewIds.migrationTabs),
                rootView.findViewById(ViewIds.uberMigrationCarousel),
                TabIndicatorConfigurator(layoutInflater, this, carouselData)
            ).attach()

            rootView.findViewById<ViewPager2>(ViewIds.uberMigrationCarousel)
                .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    // Logs each page shown, using the page type from getPage for that position and
                    // the adapter's migration state.
                    override fun onPageSelected(position: Int) {
                        migrationCarouselAdapter?.let {
                            analyticsLogWrapper.trackViewedUberMigrationCarouselPage(
                                UberMigrationAnalyticsEvent.Builder()
                                    .setType(it.getPage(position))
                                    .setMigrationState(it.getUberMigrationState())
                                    .build()
                            )
                        }
                    }
                })
        }
    }

    /**
     * Gives each tab an indicator view. The view is inflated against the tab row for its layout
     * params but is not attached, because the TabLayout adds it itself.
     */
    private class TabIndicatorConfigurator(
        private val inflater: LayoutInflater,
        private val fragment: UberMigrationCarouselFragment,
        carouselData: UberMigrationCarouselData
    ): TabLayoutMediator.TabConfigurationStrategy {

        @SuppressLint("InflateParams")
        override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
            // Only a tab without a custom view gets one, so a tab configured again keeps its
            // existing view.
            if (tab.customView == null) {
                tab.customView = inflater.inflate(
                    R.layout.tab_indicator_background, fragment.requireView()
                        .findViewById(ViewIds.migrationTabs), false
                )
            }
        }
    }

    /**
     * Both views are found through requireView, so this must run while the view exists, as it does
     * from onViewCreated.
     */
    override fun setupListeners() {
        requireView().findViewById<ImageView>(ViewIds.uberMigrationGuideCloseButton)?.setOnClickListener {
            migrationCarouselAdapter?.getUberMigrationState()?.let {
                analyticsLogWrapper.trackUberMigrationCarouselBackClicked(
                    UberMigrationAnalyticsEvent.Builder()
                        .setMigrationState(it)
                        .setType(type = if (isOnlyFragment) "Exit" else "Back")
                        .build()
                )
            }
            // The Exit or Back event is logged only once an adapter exists, but the host's
            // onNextClicked is called on every click whatever the label.
            eventListener.onNextClicked()
        }

        requireView().findViewById<ProgressIndicatorButton>(ViewIds.helpButton)?.setOnClickListener {
            eventListener.onLinkClicked("Carousel Toolbar")
        }
    }

    override fun onBackClicked() {
        eventListener.onBackClicked()
    }

    /**
     * The indices are pager positions. With exactly two items, the previous page is 0. With any
     * other count, including no adapter yet, it goes to 2, so three items land on the last page.
     */
    override fun onPreviousPageClicked() {
        val carouselViewPager = requireView().findViewById<ViewPager2>(ViewIds.uberMigrationCarousel)
        if (migrationCarouselAdapter?.itemCount == 2) {
            carouselViewPager.setCurrentItem(0, true)
        } else {
            carouselViewPager.setCurrentItem(2, true)
        }
    }

    /**
     * Always moves to index 1, then logs a continue event typed as DETAILS.
     */
    override fun onContinueClicked() {
        requireView().findViewById<ViewPager2>(ViewIds.uberMigrationCarousel).setCurrentItem(1, true)
        analyticsLogWrapper.trackUberMigrationCarouselPageContinueClicked(
            UberMigrationAnalyticsEvent.Builder()
                .setType(UberMigrationPage.DETAILS)
                .build()
        )
    }

    override fun onLinkClicked(origin: String) {
        eventListener.onLinkClicked(origin)
    }

    override fun onDoneClicked() {
        eventListener.onDoneClicked()
    }

    // A page the adapter cannot build leaves the guide, as the close button does.
    override fun onUnknownPage() {
        eventListener.onNextClicked()
    }
}
