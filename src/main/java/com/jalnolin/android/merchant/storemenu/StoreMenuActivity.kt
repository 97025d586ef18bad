/*
 * Hosts the store menu editor, switching one fragment container between the product list and the
 * modifier group list with a slide toggle and passing their edits to StoreMenuViewModel. Loads
 * start in setupViews and in the toggle callbacks. Their results arrive through the LiveData
 * observers registered in observeViewModel, which feed the cached fragments and drive the loading
 * shimmer and the retry dialog. Tapping a product or modifier group opens an UpdateItemDialog that
 * is kept in activeDialog. A successful update dismisses that dialog and refreshes the list, while
 * a failed one only resets the dialog's submit loading.
 */
package com.jalnolin.android.merchant.storemenu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.facebook.shimmer.ShimmerFrameLayout
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.DashboardViewModel
import com.jalnolin.android.merchant.base.OrdersBaseActivity
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.datastore.ModifierChoiceEntity
import com.jalnolin.android.merchant.datastore.ModifierGroupEntity
import com.jalnolin.android.merchant.datastore.ProductEntity
import com.jalnolin.android.merchant.dialog.AlertDialogButtonListener
import com.jalnolin.android.merchant.dialog.AlertDialogFragment
import com.jalnolin.android.merchant.helpsupport.HelpCenterSource
import com.jalnolin.android.merchant.helpsupport.HelpSupportActivity
import com.jalnolin.android.merchant.service.util.Result.Status
import com.jalnolin.android.merchant.storemenu.items.ProductDetailFragment
import com.jalnolin.android.merchant.storemenu.items.StoreMenuItemsFragment
import com.jalnolin.android.merchant.storemenu.modifiers.ModifierGroupFragment
import com.jalnolin.android.merchant.storemenu.modifiers.ModifiersFragment
import com.jalnolin.android.merchant.toolbar.MerchantBannerView
import com.jalnolin.android.merchant.util.ErrorType
import com.jalnolin.android.merchant.util.EventObserver
import com.jalnolin.android.merchant.util.extensions.dismissDialog
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.view.SlideToggle

class StoreMenuActivity : OrdersBaseActivity(), StoreMenuItemsFragment.Callbacks,
                          ProductDetailFragment.Listener,
                          ModifiersFragment.ModifierGroupListener,
                          ModifierGroupFragment.ModifierGroupListener {

    /**
     * Created on first access and scoped to this activity through ViewModelProviders, so the
     * nested RetryDialogListener reaches the same instance.
     */
    private val viewModel: StoreMenuViewModel by lazy {
        ViewModelProviders.of(this).get(StoreMenuViewModel::class.java)
    }
    /**
     * The update dialog opened most recently. onError clears it, and update errors reset its
     * submit state. Only one is tracked, so opening another dialog replaces the reference.
     */
    private var activeDialog: UpdateItemDialog? = null
    /**
     * Backing field for menuFragment, so showFragment and every observer work on one list instance
     * for this activity object.
     */
    private var cachedMenuFragment: StoreMenuItemsFragment? = null
    private var cachedModifierFragment: ModifiersFragment? = null

    companion object {
        /**
         * Used as the analytics screen name, with an empty string if the class name is null.
         */
        private val CLASS_NAME: String = StoreMenuActivity::class.java.name ?: ""

        fun createIntent(fromCtx: Context): Intent {
            return Intent(fromCtx, StoreMenuActivity::class.java)
        }
    }

    override fun getAnalyticsScreenName(): String {
        return CLASS_NAME
    }

    /**
     * Order matters here: setupViews starts the first product load and wires the toggle, observers
     * are registered next, and the product list is attached last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as MerchantApplication).appComponent.inject(this)
        setupViews()
        observeViewModel()
        showFragment(StoreMenuItemsFragment.TAG)
    }

    override fun getNavigation(): DashboardViewModel = viewModel

    /**
     * Only sets the content view. The component injection is done separately in onCreate.
     */
    override fun injectDependencies() {
        setContentView(R.layout.activity_store_menu)
    }

    /**
     * Returns the cached list fragment, creating it with newInstance on the first call and storing
     * it so later calls get the same object.
     */
    private val menuFragment: StoreMenuItemsFragment
        get() {
            var fragment = cachedMenuFragment
            if(fragment == null) {
                fragment = StoreMenuItemsFragment.newInstance()
            }
            cachedMenuFragment = fragment
            return fragment
        }

    /**
     * Uses the same lazy caching as menuFragment, for the modifier group list.
     */
    private val modifierFragment: ModifiersFragment
        get() {
            var fragment = cachedModifierFragment

            if (fragment == null) {
                fragment = ModifiersFragment.newInstance()
            }
            cachedModifierFragment = fragment
            return fragment
        }

    private fun setupViews() {
        // The first load asks for all products, active or not. The toggle's items option later
        // reloads with onlyActiveItems set to true.
        viewModel.loadProducts(onlyActiveItems = false)
        findViewById<ImageButton>(ViewIds.fabHelp).setOnClickListener {
            startActivity(HelpSupportActivity.createIntent(this@StoreMenuActivity,
                HelpCenterSource.CATALOG_FAB))
        }
        // Option 1 shows modifier groups and option 2 shows menu items. Each option swaps the
        // fragment first and then starts its load.
        findViewById<SlideToggle>(ViewIds.productModifierToggle)?.apply {
            this.setToggleSelectionListener(object : SlideToggle.ToggleSelectionListener {
                override fun onOption1Selected() {
                    showFragment(ModifiersFragment.tag)
                    viewModel.loadModifierGroups()
                }

                override fun onOption2Selected() {
                    showFragment(StoreMenuItemsFragment.TAG)
                    viewModel.loadProducts(onlyActiveItems = true)
                }
            })
            // Registers the toggle with the toolbar, whose indicator setLoadingVisible disables
            // while a load is shown.
            toolbar.setOverlayIndicatorView(this)
        }
    }

    private fun showFragment(tag: String) {
        // A tag other than the two known ones replaces nothing, but pending transactions are still
        // executed.
        when(tag) {
            StoreMenuItemsFragment.TAG -> { loadAndReplaceFragment(menuFragment, R.id.fragmentContainer) }
            ModifiersFragment.tag -> { loadAndReplaceFragment(modifierFragment, R.id.fragmentContainer) }
        }
        // The list is attached before its load starts, so its rows are made with their listener.
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * Opens the product editor dialog and logs the tap with the product's name, id and markup
     * price. The last builder argument is false here and true for modifier groups.
     */
    override fun onProductClicked(product: ProductEntity) {
        showUpdateDialog(ProductDetailFragment.newInstance(product), ProductDetailFragment.tag)
        analyticsLogWrapper.trackProductCardTapped(MenuEditEvent.MenuEditEventBuilder(
            product.name,
            product.productUuid,
            product.markupPrice,
            false
        ).build())
    }

    /**
     * Mirrors onProductClicked for a modifier group, passing its description as the name, null for
     * the price, and true as the last builder argument.
     */
    override fun onModifierGroupSelected(modifierGroup: ModifierGroupEntity) {
        showUpdateDialog(ModifierGroupFragment.newInstance(modifierGroup), ModifierGroupFragment.TAG)
        analyticsLogWrapper.trackModifierCardTapped(MenuEditEvent.MenuEditEventBuilder(
            modifierGroup.description,
            modifierGroup.modifierGroupUuid,
            null,
            true
        ).build())
    }

    /**
     * Runs after a successful modifier group update: onError dismisses the open update dialog, and
     * then the list shows the updated group.
     */
    private fun handleModifierGroup(modifierGroup: ModifierGroupEntity) {
        onError()
        modifierFragment.showModifierGroup(modifierGroup)
    }

    /**
     * Product counterpart of handleModifierGroup: it closes the update dialog, then has the list
     * refresh that product.
     */
    private fun handleProduct(product: ProductEntity) {
        onError()
        menuFragment.updateProduct(product)
    }

    /**
     * Shows the generic retry alert for a failed load. The flag tells RetryDialogListener whether
     * to reload modifier groups or products.
     */
    private fun showRetryDialog(isModifierGroupRetry: Boolean) {
        val dialogType = ErrorType.GENERIC_ERROR_RETRY
        val builder = AlertDialogFragment.Builder(this, dialogType)
        builder.setDismissOnButtonClick(true)
        val dialog = builder.build()
        dialog.setButtonListener(RetryDialogListener(this, dialogType, this,
            isModifierGroupRetry))
        dialog.show(supportFragmentManager, dialogType.name)
    }

    /**
     * Shows the dialog under the given tag and remembers it, so later update results can dismiss
     * it or reset its submit loading.
     */
    private fun showUpdateDialog(dialogFragment: UpdateItemDialog, tag: String) {
        dialogFragment.showDialog(supportFragmentManager, tag)
        this.activeDialog = dialogFragment
    }

    private fun observeViewModel() {

        // Categories: LOADING shows the shimmer. SUCCESS with data hides the shimmer and fills the
        // list, while SUCCESS without data leaves the shimmer up. Any other status offers a
        // product retry.
        viewModel.getCategoriesLiveData().observe(this, EventObserver { event ->
            when (event.status) {
                Status.LOADING -> {
                    setLoadingVisible(true)
                }
                Status.SUCCESS -> {
                    event.data?.let {
                        setLoadingVisible(false)
                        menuFragment.setCategories(it)
                    }
                }
                else -> showRetryDialog(isModifierGroupRetry = false)
            }
        })

        // Products for one category are handed to the list as the whole result event, status
        // included.
        viewModel.getCategoryProductsLiveData().observe(this, EventObserver { event ->
            menuFragment.setProducts(event)
        })

        // Product edit results: on ERROR the open dialog stays up with its submit loading reset.
        // LOADING and any other status change nothing.
        viewModel.getProductUpdateLiveData().observe(this, EventObserver { result ->
            when (result.status) {
                Status.SUCCESS -> {
                    result.data?.let { handleProduct(it) }
                }
                Status.ERROR -> {
                    activeDialog?.commitItem()
                }
                else -> {
                }
            }
        })

        // Modifier groups hide the shimmer on SUCCESS even when data is null, unlike categories.
        // Any status other than LOADING or SUCCESS offers a modifier group retry.
        viewModel.getModifierGroupsLiveData().observe(this, EventObserver { result ->
            when (result.status) {
                Status.LOADING -> {
                    setLoadingVisible(true)
                }
                Status.SUCCESS -> {
                    setLoadingVisible(false)
                    result.data?.let {
                        modifierFragment.setModifierItems(it)
                    }
                }
                else -> showRetryDialog(isModifierGroupRetry = true)
            }
        })

        // Handled the same way as product updates, for modifier group edits.
        viewModel.getModifierGroupUpdateLiveData().observe(this, EventObserver { result ->
            when (result.status) {
                Status.SUCCESS -> {
                    result.data?.let { handleModifierGroup(it) }
                }
                Status.ERROR -> {
                    activeDialog?.commitItem()
                }
                else -> {
                }
            }
        })

        // Each banner event rebinds the banner view with the new config.
        viewModel.banner.observe(this, EventObserver { config ->
            findViewById<MerchantBannerView>(ViewIds.bannerView).bindConfig(this@StoreMenuActivity, config)
        })
    }

    /**
     * Swaps the shimmer and the fragment container so that only one is visible, and disables the
     * toolbar indicator while loading. The null-safe lookups skip views missing from the layout.
     */
    private fun setLoadingVisible(isLoadingVisible: Boolean) {
        findViewById<ShimmerFrameLayout>(ViewIds.loadingContainer)?.showOrHide(isLoadingVisible)
        findViewById<FrameLayout>(ViewIds.fragmentContainer)?.showOrHide(!isLoadingVisible)
        toolbar.setIndicatorDisabled(isLoadingVisible)
    }

    /**
     * Dialog edits go straight to the view model, and their results come back through the update
     * observers.
     */
    override fun onProductAvailabilityUpdated(product: ProductEntity,
                                              newAvailability: StockStatus) {
        viewModel.updateProductAvailability(product, newAvailability)
    }

    override fun onProductPriceUpdated(product: ProductEntity, newPrice: CurrencyPrice) {
        viewModel.updateProductPrice(product, newPrice)
    }

    /**
     * The chosen category's products arrive through getCategoryProductsLiveData.
     */
    override fun onCategorySelected(categoryId: String) {
        viewModel.loadProductsByCategory(categoryId)
    }

    /**
     * Returns an empty list when the view model has no choices for that group.
     */
    override fun getChoices(modifierGroupUuid: String): List<ModifierChoiceEntity> {
        return viewModel.getModifierChoices(modifierGroupUuid) ?: emptyList()
    }

    override fun onSelectionUpdated(modifierGroup: ModifierGroupEntity,
                                    modifierChoice: ModifierChoiceEntity,
                                    newAvailability: StockStatus) {
        viewModel.updateModifierChoiceAvailability(modifierGroup, modifierChoice, newAvailability)
    }

    override fun onPriceUpdated(modifierGroup: ModifierGroupEntity,
                                modifierChoice: ModifierChoiceEntity, newPrice: CurrencyPrice) {
        viewModel.updateModifierChoicePrice(modifierGroup, modifierChoice, newPrice)
    }

    // Dismisses the update dialog that is currently shown, if any
    override fun onError() {
        activeDialog = dismissDialog(activeDialog)
    }

    /**
     * Handles the retry alert's buttons. Positive reloads whatever failed and logs the retry,
     * negative closes the activity, and the close button does nothing.
     */
    class RetryDialogListener(context: AppCompatActivity, errorType: ErrorType,
                              private val activity: StoreMenuActivity,
                              private val isModifierGroupRetry: Boolean) : AlertDialogButtonListener {
        override fun onPositiveClick() {
            if (isModifierGroupRetry) {
                activity.viewModel.loadModifierGroups()
            } else {
                // A product retry repeats the initial load of all products, not only the active
                // ones.
                activity.viewModel.loadProducts(onlyActiveItems = false)
            }
            activity.analyticsLogWrapper.trackCatalogLoadRetried()
        }

        override fun onNegativeClick() {
            activity.finish()
        }

        override fun onCloseClick() {}

    }
}
