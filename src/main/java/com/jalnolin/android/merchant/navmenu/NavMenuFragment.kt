/*
 * Builds the navigation drawer's content: it inflates the menu layout, highlights the row for the
 * screen named in its arguments, and passes each row tap to the host activity, which must
 * implement NavMenuEventsListener. onAttach captures that listener and the DashboardViewModel it
 * supplies, so both exist before onViewCreated reads the job count, the printer-error flag and the
 * click targets. The dashboard model's drawerState and placeState LiveData set row visibility and
 * fill the store header. The activity-scoped NavMenuViewModel delivers later network and job-count
 * changes. Visibility helpers look views up with view?., so a call while the fragment has no view
 * changes nothing.
 */
package com.jalnolin.android.merchant.navmenu

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.BaseFragment
import com.jalnolin.android.merchant.base.DashboardViewModel
import com.jalnolin.android.merchant.base.NavigationProvider
import com.jalnolin.android.merchant.util.extensions.isNetworkConnected
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.completed.CompletedJobsActivity
import com.jalnolin.android.merchant.foodfight.FoodFightActivity
import com.jalnolin.android.merchant.helpsupport.HelpSupportActivity
import com.jalnolin.android.merchant.jobs.JobListActivity
import com.jalnolin.android.merchant.partnerstore.PartnerStoreActivity
import com.jalnolin.android.merchant.promos.PromotionsActivity
import com.jalnolin.android.merchant.service.model.place.Image
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.storehours.StoreHoursActivity
import com.jalnolin.android.merchant.storemenu.StoreMenuActivity
import com.jalnolin.android.merchant.storesettings.StoreSettingsActivity
import com.squareup.picasso.Picasso

class NavMenuFragment : BaseFragment() {

    /**
     * Scoped to the host activity, not the fragment, so the activity can reach this same instance
     * to push updates; it is only read in observeViewModel, after attachment, when activity is
     * set.
     */
    private val viewModel by lazy {
        activity?.run { ViewModelProviders.of(this).get(NavMenuViewModel::class.java) }
                ?: throw RuntimeException("Invalid Activity in ViewModel Instantiation")
    }
    /**
     * Assigned in onAttach from the listener's getNavigation(); supplies drawerState and
     * placeState and loads them on request.
     */
    private lateinit var baseViewModel: DashboardViewModel

    /**
     * The host activity, cast in onAttach; every row tap goes to it, and it supplies the first job
     * count and printer-error state.
     */
    private lateinit var navMenuEventsListener: NavMenuEventsListener

    /**
     * The error icon needs both the listener's error flag and this visibility, so going offline
     * hides the icon even while an error is reported.
     */
    private fun setPrinterItemsVisible(visible: Boolean) {
        view?.findViewById<View>(ViewIds.storeHoursItemDivider)?.showOrHide(visible)
        view?.findViewById<TextView>(ViewIds.storePrinterItem)?.showOrHide(visible)
        setPrinterErrorVisible(navMenuEventsListener.hasPrinterError() && visible)
    }

    private fun setPromosVisible(visible: Boolean) {
        view?.findViewById<TextView>(ViewIds.storePromosItem)?.showOrHide(visible)
        view?.findViewById<View>(ViewIds.storePrinterPromoItemDivider)?.showOrHide(visible)
    }

    private fun setMenuItemVisible(visible: Boolean) {
        view?.findViewById<TextView>(ViewIds.storeMenuItem)?.showOrHide(visible)
        view?.findViewById<View>(ViewIds.storeMenuItemDivider)?.showOrHide(visible)
    }

    /**
     * The separator, row, badge and both dividers always change together, so the block is never
     * partly visible.
     */
    private fun setUberMigrationVisible(visible: Boolean) {
        view?.findViewById<View>(ViewIds.uberMigrationSectionSeparator)?.showOrHide(visible)
        view?.findViewById<View>(ViewIds.uberMigrationDivider)?.showOrHide(visible)
        view?.findViewById<TextView>(ViewIds.uberMigrationItem)?.showOrHide(visible)
        view?.findViewById<TextView>(ViewIds.uberMigrationNew)?.showOrHide(visible)
        view?.findViewById<View>(ViewIds.uberMigrationBottomDivider)?.showOrHide(visible)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(
            R.layout.fragment_navigation_menu,
            container,
            false)

    /**
     * mutate() gives this row its own drawable state, so the white tint does not spread to other
     * users of the same icon resource; the top, end and bottom drawables are set to null by the
     * final call.
     */
    @SuppressLint("ResourceAsColor")
    private fun highlightSelected(view: TextView) {
        view.isSelected = true
        // The array is ordered start, top, end, bottom; a null start means the row has no icon,
        // and then only the selected state changes.
        val drawables = view.compoundDrawablesRelative
        val start = drawables[0]
        if (start != null) {
            val drawable = start.mutate()
            if (drawable != null) {
                val compat = DrawableCompat.wrap(drawable)
                DrawableCompat.setTint(compat, Color.WHITE)
                view.setCompoundDrawablesRelative(DrawableCompat.unwrap(compat), null,
                        null, null
                )
            }
        }
    }

    /**
     * Shows the text as given; callers run from onViewCreated or from view-lifecycle observers, so
     * requireView has a view to return.
     */
    private fun setOpenOrderCount(jobCount: String) {
        requireView().findViewById<TextView>(ViewIds.openOrderCountIndicator).text = jobCount
    }

    /**
     * Each row forwards to exactly one listener method; the listeners are set again each time the
     * view is created.
     */
    private fun setupClickListeners() {
        requireView().findViewById<TextView>(ViewIds.openOrdersItem).setOnClickListener { navMenuEventsListener.openOpenOrders() }
        requireView().findViewById<TextView>(ViewIds.completedOrdersItem).setOnClickListener { navMenuEventsListener.openCompletedOrders() }
        requireView().findViewById<TextView>(ViewIds.uberMigrationItem).setOnClickListener { navMenuEventsListener.openUberMigration() }
        requireView().findViewById<TextView>(ViewIds.storeMenuItem).setOnClickListener { navMenuEventsListener.openStoreMenu() }
        requireView().findViewById<TextView>(ViewIds.storeHoursItem).setOnClickListener { navMenuEventsListener.openStoreHours() }
        requireView().findViewById<TextView>(ViewIds.storePrinterItem).setOnClickListener { navMenuEventsListener.openStorePrinter() }
        requireView().findViewById<TextView>(ViewIds.storePromosItem).setOnClickListener { navMenuEventsListener.openPromotions() }
        requireView().findViewById<TextView>(ViewIds.foodFightItem).setOnClickListener { navMenuEventsListener.openFoodFight() }
        requireView().findViewById<TextView>(ViewIds.helpSupportItem).setOnClickListener { navMenuEventsListener.openHelpSupport() }
        requireView().findViewById<TextView>(ViewIds.logoutItem).setOnClickListener { navMenuEventsListener.logout() }
        requireView().findViewById<TextView>(ViewIds.storePromosItem).setOnClickListener { navMenuEventsListener.openPromotions() }
        requireView().findViewById<TextView>(ViewIds.partnerStoreItem).setOnClickListener { navMenuEventsListener.openPartnerStore() }
    }

    /**
     * The printer rows are checked again against the live network state here, so every place
     * update also refreshes them.
     */
    private fun bindPlace(place: Place) {
        requireView().findViewById<TextView>(ViewIds.placeName).text = place.name
        requireView().findViewById<TextView>(ViewIds.placeAddress).text = place.streetAddress()
        loadHeaderImage(place.headerImage)
        activity?.let { setPrinterItemsVisible(it.isNetworkConnected()) }
    }

    /**
     * The image resolution is chosen by the header's pixel height; with no image or no matching
     * resolution nothing loads, and the placeholder colour shows only while Picasso fetches.
     */
    private fun loadHeaderImage(image: Image?) {
        context?.let { context ->
            image?.resolutionClosestToHeight(resources.getDimensionPixelSize(R.dimen.nav_menu_place_image_height))?.let { imageResolution ->
                val creator = Picasso.with(context).load(imageResolution.url)
                creator.placeholder(
                        ColorDrawable(
                                ContextCompat.getColor(context, R.color.background_store_image)))
                creator.into(requireView().findViewById<ImageView>(ViewIds.placeImageView))
            }
        }
    }

    private fun setPrinterErrorVisible(visible: Boolean) {
        view?.findViewById<ImageView>(ViewIds.printerErrorIcon)?.showOrHide(visible)
    }

    /**
     * The highlight and the listener's current values are applied before the observers are added,
     * so the drawer is filled before any LiveData delivers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing key gives "", which matches no activity name and so highlights nothing; null
        // arguments skip highlighting entirely.
        highlightCurrentItem(arguments?.getString(KEY_CURRENT_ACTIVITY_TAG, ""))
        setOpenOrderCount(navMenuEventsListener.getJobCountText())
        setPrinterErrorVisible(navMenuEventsListener.hasPrinterError())
        setupClickListeners()
        observeViewModel()
    }

    /**
     * Compares the argument with the activity simple names passed to newInstance.
     */
    @SuppressLint("ResourceAsColor")
    private fun highlightCurrentItem(simpleName: String?) {

        simpleName?.let { name ->
            requireView().findViewById<TextView>(ViewIds.openOrderCountIndicator).isSelected = false
            requireView().findViewById<ImageView>(ViewIds.printerErrorIcon)
                    .setColorFilter(ContextCompat.getColor(context!!,
                            R.color.indicator_red_default))

            // For example, "StoreSettingsActivity" turns the error icon white to stand out on the
            // highlighted printer row, while "JobListActivity" also selects the count indicator.
            when (name) {
                JobListActivity::class.java.simpleName -> {
                    requireView().findViewById<TextView>(ViewIds.openOrderCountIndicator).isSelected = true
                    highlightSelected(requireView().findViewById(ViewIds.openOrdersItem))
                }
                CompletedJobsActivity::class.java.simpleName -> {
                    highlightSelected(requireView().findViewById(ViewIds.completedOrdersItem))
                }
                StoreMenuActivity::class.java.simpleName -> {
                    highlightSelected(requireView().findViewById(ViewIds.storeMenuItem))
                }
                StoreHoursActivity::class.java.simpleName -> {
                    highlightSelected(requireView().findViewById(ViewIds.storeHoursItem))
                }
                StoreSettingsActivity::class.java.simpleName -> {
                    requireView().findViewById<ImageView>(ViewIds.printerErrorIcon).setColorFilter(Color.WHITE)
                    highlightSelected(requireView().findViewById(ViewIds.storePrinterItem))
                }
                PromotionsActivity::class.java.simpleName -> {
                    highlightSelected(requireView().findViewById(ViewIds.storePromosItem))
                }
                FoodFightActivity::class.java.simpleName -> {
                    highlightSelected(requireView().findViewById(ViewIds.foodFightItem))
                }
                HelpSupportActivity::class.java.simpleName -> {
                    highlightSelected(requireView().findViewById(ViewIds.helpSupportItem))
                }
                PartnerStoreActivity::class.java.simpleName -> {
                    highlightSelected(requireView().findViewById(ViewIds.partnerStoreItem))
                }
                else -> { /* we don't want a default. */
                }
            }
        }
    }

    /**
     * If the host does not implement the interface, a message naming the context is thrown at
     * attach time, so later calls through the listener can rely on it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        navMenuEventsListener = try {
            context as NavMenuEventsListener
        } catch (ex: ClassCastException) {
            throw ClassCastException(
                    context.toString() + " must implement " + NavMenuEventsListener::class.java.simpleName + " on " + this)
        }
        // Read after the cast, so getNavigation comes from the same host that receives the row
        // taps.
        baseViewModel = navMenuEventsListener.getNavigation()
    }

    /**
     * Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and are
     * added again for a new view.
     */
    private fun observeViewModel() {
        baseViewModel.drawerState.observe(viewLifecycleOwner, Observer {
            setUberMigrationVisible(it.showUberMigration)
            setMenuItemVisible(it.showStoreMenuRow)
            setPromosVisible(it.showPromotionRow)
            // Groups switch all of their referenced views at once, so these rows need no separate
            // divider helpers.
            view?.findViewById<Group>(ViewIds.foodFightGroup)?.showOrHide(it.showFoodFightRow)
            view?.findViewById<Group>(ViewIds.partnerStoreGroup)?.showOrHide(it.showPartnerStoreRow)
        })
        baseViewModel.placeState.observe(viewLifecycleOwner, Observer {
            bindPlace(it)
        })
        // Asked for only after both observers exist, so the results reach this view.
        with(baseViewModel) {
            loadDrawerMenu()
            syncPlace()
        }
        // Network changes go only to the printer rows; the place header is left alone.
        viewModel.networkConnectedLiveData.observe(viewLifecycleOwner, Observer {
            setPrinterItemsVisible(it)
        })
        viewModel.jobCountLiveData.observe(viewLifecycleOwner, Observer {
            setOpenOrderCount(it)
        })
    }

    /**
     * Implemented by the host activity; getNavigation, inherited from NavigationProvider, must
     * return the DashboardViewModel that onAttach stores.
     */
    interface NavMenuEventsListener : NavigationProvider {

        fun logout()
        fun getJobCountText(): String
        fun openStoreHours()
        fun openStoreMenu()
        fun openStorePrinter()
        fun openOpenOrders()
        fun hasPrinterError(): Boolean
        fun openPartnerStore()
        fun openHelpSupport()
        fun openPromotions()
        fun openFoodFight()
        fun openUberMigration()
        fun openCompletedOrders()
    }

    companion object {
        private const val KEY_CURRENT_ACTIVITY_TAG = "KEY_CURRENT_ACTIVITY_TAG"

        /**
         * Callers pass the simple class name of the current activity; any other string leaves
         * every row unhighlighted.
         */
        fun newInstance(currentActivityTag: String): NavMenuFragment {
            val instance = NavMenuFragment()
            instance.arguments = Bundle()
            instance.arguments?.putString(KEY_CURRENT_ACTIVITY_TAG, currentActivityTag)
            return instance
        }
    }
}
