/*
 * Hosts the merchant's promotions screen: a list of active, upcoming and completed promotions, and
 * a step-by-step flow that builds a draft promotion through item selection, discount, name and
 * dates, and review before launching it. The view model holds the draft and publishes LiveData
 * results. observeViewModel routes each result to a handler that updates a cached step fragment or
 * shows an alert dialog. The create-flow state stream drives showPromoState, which adds each step
 * on the back stack above the step it hides. Fragment callbacks pass the user's choices to the
 * view model and log analytics through one shared tracker builder, while back navigation rewinds
 * the draft and resetState returns to a freshly loaded list.
 */
package com.jalnolin.android.merchant.promos

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.dismissFragment
import com.jalnolin.android.merchant.base.BaseFragment
import com.jalnolin.android.merchant.base.DashboardViewModel
import com.jalnolin.android.merchant.base.OrdersBaseActivity
import com.jalnolin.android.merchant.base.models.promos.DiscountType
import com.jalnolin.android.merchant.base.models.promos.Promotion
import com.jalnolin.android.merchant.base.models.promos.PromotionState
import com.jalnolin.android.merchant.datastore.ProductEntity
import com.jalnolin.android.merchant.dialog.AlertDialogButtonListener
import com.jalnolin.android.merchant.dialog.AlertDialogFragment
import com.jalnolin.android.merchant.promos.details.PromoDetailsDialogFragment
import com.jalnolin.android.merchant.promos.dates.PromoPeriodFragment
import com.jalnolin.android.merchant.promos.discount.SetPromoTypeFragment
import com.jalnolin.android.merchant.promos.list.PromosListFragment
import com.jalnolin.android.merchant.promos.menu.PromoCategoryData
import com.jalnolin.android.merchant.promos.menu.PromoSelectFragment
import com.jalnolin.android.merchant.promos.review.ReviewFragment
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.toolbar.MerchantBannerView
import com.jalnolin.android.merchant.util.ErrorType
import com.jalnolin.android.merchant.util.EventObserver
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton
import java.math.BigDecimal
import java.util.Date

class PromotionsActivity :
    OrdersBaseActivity(),
    PromosListFragment.EventListener,
    PromoSelectFragment.EventsListener,
    SetPromoTypeFragment.SetPromoTypeListener,
    PromoPeriodFragment.EventsListener,
    ReviewFragment.ReviewListener,
    PromoDetailsDialogFragment.EventsListener {

    /**
     * Each step fragment is cached once created, so showPromoState reuses the same instance when
     * that step is shown again; resetState is where the step fields are replaced.
     */
    private var listFragment: PromosListFragment? = null
    private var menuFragment: PromoSelectFragment? = null
    private var discountTypeFragment: SetPromoTypeFragment? = null
    private var nameDateFragment: PromoPeriodFragment? = null
    private var reviewFragment: ReviewFragment? = null
    /**
     * Holds the last stop or delete confirmation shown. Those dialogs are built not to close on a
     * button click, so their button listeners and handleDeleteOrStopResult dismiss them through
     * this field.
     */
    private var dialog: AlertDialogFragment? = null
    /**
     * Set when a details or conflict dialog is shown and cleared by dismissDetailsDialog; the
     * isAdded checks on it keep a second copy from opening.
     */
    private var detailsFragment: PromoDetailsDialogFragment? = null
    /**
     * True while a promotion fetch started from the list is in flight. onPromoSelected ignores
     * taps until the getLaunchResult observer clears it, so rapid taps start one fetch.
     */
    private var isBusy = false
    /**
     * One builder serves every analytics event here. Callers set its draft, promotion, counts and
     * failure parts before each build, and reset them with fromDraft(null), fromPromotion(null)
     * and clearFailure.
     */
    private val tracker = PromoLogEvent.Builder()

    /**
     * Obtained lazily from ViewModelProviders for this activity, so every access returns the same
     * view model and therefore the same draft.
     */
    private val viewModel: PromotionsViewModel by lazy {
        ViewModelProviders.of(this).get(PromotionsViewModel::class.java)
    }

    override fun getAnalyticsScreenName(): String {
        return TAG
    }

    companion object {
        /**
         * Falls back to an empty string when the class name is null; also serves as the log tag
         * and the analytics screen name.
         */
        private val TAG = PromotionsActivity::class.java.name ?: ""
        fun newIntent(fromCtx: Context): Intent {
            return Intent(fromCtx, PromotionsActivity::class.java)
        }
    }

    /**
     * The base activity receives the promotions view model as its dashboard model; the banner
     * observer in observeViewModel reads its banner through this.
     */
    override fun getNavigation(): DashboardViewModel = viewModel

    override fun injectDependencies() {
        setContentView(R.layout.activity_promotions)
    }

    /**
     * Exposes the view model's draft; the tracker's fromDraft calls in the step callbacks read it
     * through this property.
     */
    override val promotion: PromoDraft
        get() = viewModel.draft

    /**
     * With at least one flow step on the back stack, the draft is first rewound to the state
     * recorded as previous, then the platform pops the top step. Example: on review, back sets the
     * draft to its earlier state and pops the review transaction, revealing the hidden name and
     * dates fragment.
     */
    override fun onBackPressed() {
        when (supportFragmentManager.backStackEntryCount) {
            0 -> {
                /* do nothing */
            }
            else -> {
                /* Update Promo Prev State */
                val prevState = viewModel.draft.state.previousPromoState
                viewModel.resetDraftToState(prevState)
            }
        }
        super.onBackPressed()
        // If on promos list fragment, reset.
        if (supportFragmentManager.backStackEntryCount == 0) {
            // Reached after popping the first step (item selection), or when the stack was already
            // empty; resetState then shows the list, reloads it and drops the cached steps.
            resetState()
        }
    }

    /**
     * Passing no promotion tells DeleteConfirmDialogListener that the target is the unsaved draft,
     * so confirming discards the draft instead of asking the view model to delete anything.
     */
    override fun onDeleteClicked() {
        analyticsLogWrapper.trackCreatePromoFlowPreviewDeleteClicked(tracker.build())
        showDeleteConfirmation(promoToDelete = null)
    }

    /**
     * Comes from the conflict dialog: the user chose to launch despite overlapping promotions, so
     * that dialog is closed before the launch starts.
     */
    override fun onLaunchClicked() {
        dismissDetailsDialog()
        showReviewState()
        analyticsLogWrapper.trackCreatePromoFlowConflictDialogLaunchClicked(tracker.build())
    }

    /**
     * Review screen forward. reviewDiscounts lists existing promotions that conflict with the
     * draft; with none the draft launches at once, otherwise a conflict dialog listing them is
     * shown and onLaunchClicked or onCloseRequested handles the answer.
     */
    override fun onForwardClicked() {
        analyticsLogWrapper.trackCreatePromoFlowPreviewLaunchClicked(tracker.build())
        val conflicts = viewModel.reviewDiscounts
        if (conflicts.isEmpty()) {
            // Launch the promotion.
            showReviewState()
        } else {
            // A null detailsFragment compares as not shown, so the first conflict opens the
            // dialog.
            if (detailsFragment?.isAdded == true) {
                // Dialog is already shown.
                return
            }
            // Show the conflicting promotions dialog.
            val frag = PromoDetailsDialogFragment.newConflictInstance(
                viewModel.draft,
                conflicts,
                viewModel.currencyCode
            )
            frag.showDialog(supportFragmentManager, PromoDetailsDialogFragment.getClassName())
            detailsFragment = frag
            analyticsLogWrapper.trackCreatePromoFlowConflictDialogShown(tracker.build())
        }
    }

    /**
     * onBackPressed rewinds the draft before the review step is popped, and the event is logged
     * afterwards.
     */
    override fun onBackClicked() {
        onBackPressed()
        analyticsLogWrapper.trackCreatePromoFlowPreviewBackClicked(tracker.build())
    }

    /**
     * Item selection is finished. This method only hands the selection to the view model and shows
     * no fragment itself; a move to the next step comes through the create-flow state observer.
     * fromDraft runs after the update so it reads the draft with the new selection.
     */
    override fun onForwardClicked(selectedItemsList: List<ProductEntity>) {
        viewModel.setSelectedProducts(selectedProductsList = selectedItemsList)
        tracker.fromDraft(promotion)
        analyticsLogWrapper.trackCreatePromoFlowItemSelectionComplete(tracker.build())
    }

    override fun onSelectItemsBackClicked() {
        // Called when back is clicked on the Items List Fragment.
        onBackPressed()
        // onBackPressed has already rewound the draft, so the tracker records the rewound draft.
        tracker.fromDraft(promotion)
        analyticsLogWrapper.trackCreatePromoFlowItemSelectionCancelled(tracker.build())
    }

    override fun onForwardClicked(discountType: DiscountType, amount: BigDecimal) {
        // The discount type and amount go to the view model in one call, then the tracker reads
        // the updated draft.
        viewModel.setDiscount(type = discountType, value = amount)
        tracker.fromDraft(promotion)
        analyticsLogWrapper.trackCreatePromoFlowDiscountTypeComplete(tracker.build())
    }

    override fun onDiscountTypeBackClicked() {
        onBackPressed()
        tracker.fromDraft(promotion)
        analyticsLogWrapper.trackCreatePromoFlowDiscountTypeCancelled(tracker.build())
    }

    override fun onBackRequested() {
        // Called on back clicked from the date name fragment.
        onBackPressed()
        tracker.fromDraft(promotion)
        analyticsLogWrapper.trackCreatePromoFlowDetailsCancelled(tracker.build())
    }

    override fun onPromoPeriodConfirmed(name: String, startDate: Date, endDate: Date) {
        // The name and both dates are set on the draft together; the tracker reads the draft
        // afterwards.
        viewModel.setDraftDates(name, startDate, endDate)
        tracker.fromDraft(promotion)
        analyticsLogWrapper.trackCreatePromoFlowDetailsComplete(tracker.build())
    }

    /**
     * Closes any held details or conflict dialog and forgets it, so the isAdded guards let a new
     * one open; with none held it only sets the field to null.
     */
    private fun dismissDetailsDialog() {
        detailsFragment?.dismiss()
        detailsFragment = null
    }

    /**
     * Opens details for a list item by fetching the full promotion; the result comes back through
     * getLaunchResult to handleDetailsResult.
     */
    override fun onPromoSelected(promo: Promotion) {
        if (isBusy) {
            return
        }
        isBusy = true
        viewModel.fetchPromotion(promo)
    }

    /**
     * Editing an upcoming promotion means deleting it: the delete confirmation is shown with this
     * promotion as the target.
     */
    override fun onUpcomingPromoEdit(promo: Promotion) {
        showDeleteConfirmation(promo)
    }

    /**
     * Editing an active promotion offers to stop it instead.
     */
    override fun onActivePromoEdit(promo: Promotion) {
        showStopPromoConfirmation(promo)
    }

    /**
     * Starts a new draft. showPromoState sets menuFragment before loadCategories is called, and
     * handleMenuResult skips results while menuFragment is null.
     */
    override fun onCreatePromoClicked() {
        showPromoState(moveToState = PromoState.SELECT_ITEMS)
        viewModel.clearPromotionsCache()
        // Clearing the cache also drops the index the review checks the draft against for
        // conflicts; the lists load again in the background to refill it.
        viewModel.loadPromotions(showLoading = false)
        viewModel.loadCategories()
        analyticsLogWrapper.trackCreatePromoButtonTapped(tracker.build())
    }

    /**
     * containsData false disables the toolbar's create button, and true enables it.
     */
    override fun onEmptyStateChanged(containsData: Boolean) {
        // If empty state, hide the top create promotions button.
        toolbar.setIndicatorDisabled(!containsData)
    }

    /**
     * onCreate runs this before observeViewModel, so listFragment already exists when the list
     * observers first deliver data.
     */
    private fun initView() {
        setupSystemUi()
        showPromoState(moveToState = PromoState.CANCEL)
    }

    /**
     * Shows the loading state on the review screen and launches the promotion.
     */
    private fun showReviewState() {
        // The loading state set here is turned off at the top of handleCreatePromoResult when the
        // launch result arrives.
        reviewFragment?.setForwardButtonLoading(loading = true)
        viewModel.launchPromotion()
    }

    /**
     * Shows the fragment for the desired promotion state.
     */
    private fun showPromoState(moveToState: PromoState) {
        // Each flow step hides the step before it and is added above it in one back-stack
        // transaction, so a pop restores the hidden earlier fragment. Cancel and complete both go
        // to the list, which clears the stack instead.
        Log.d(TAG, "showing promotion state: $moveToState")
        val newFrag: BaseFragment
        // Stays null for the list states, which hide nothing.
        var oldFrag: BaseFragment? = null
        // The tag chosen here also picks the branch below: only PromosListFragment.TAG takes the
        // clear-and-replace path.
        val tag: String
        when (moveToState) {
            PromoState.SELECT_ITEMS -> {
                // A cached instance is reused, so a step shown again after going back is the same
                // fragment.
                val fragment = menuFragment ?: PromoSelectFragment.newInstance()
                menuFragment = fragment
                newFrag = fragment
                oldFrag = listFragment
                tag = PromoSelectFragment.getTag()
            }
            PromoState.SELECT_DISCOUNT_TYPE -> {
                // currencyCode is read only when this fragment is first built; a cached instance
                // keeps the code it was created with.
                val fragment = discountTypeFragment ?: SetPromoTypeFragment.newInstance(
                    currencyCode = viewModel.currencyCode
                )
                discountTypeFragment = fragment
                newFrag = fragment
                oldFrag = menuFragment
                tag = SetPromoTypeFragment.getClassName()
            }
            PromoState.SELECT_NAME_DATE -> {
                val fragment = nameDateFragment ?: PromoPeriodFragment.newInstance()
                nameDateFragment = fragment
                newFrag = fragment
                oldFrag = discountTypeFragment
                tag = PromoPeriodFragment.getTag()
            }
            PromoState.REVIEW -> {
                val fragment = reviewFragment ?: ReviewFragment.newInstance()
                reviewFragment = fragment
                newFrag = fragment
                oldFrag = nameDateFragment
                tag = ReviewFragment.getTag()
            }
            PromoState.CANCEL -> {
                val fragment = listFragment ?: PromosListFragment.newInstance(
                    viewModel.currencyCode
                )
                listFragment = fragment
                newFrag = fragment
                tag = PromosListFragment.TAG
            }
            PromoState.COMPLETE -> {
                // Cancel / complete give the same result.
                val fragment = listFragment ?: PromosListFragment.newInstance(
                    viewModel.currencyCode
                )
                listFragment = fragment
                newFrag = fragment
                tag = PromosListFragment.TAG
            }
        }

        // Example: moving to COMPLETE after a launch, with four steps stacked, pops all four
        // immediately and then replaces the container's content with the list.
        if (tag == PromosListFragment.TAG) {
            // For the promotions list, pop everything off the stack, clearing any promo flow.
            while (supportFragmentManager.backStackEntryCount > 0
            ) {
                // popBackStackImmediate runs each pop synchronously, so the count drops on every
                // pass and the loop ends at zero.
                supportFragmentManager.popBackStackImmediate()
            }
            loadAndReplaceFragment(
                newFrag,
                R.id.fragment_container
            )
        } else {
            // For all the other fragments, use a transaction that goes on the back stack.
            val ft = supportFragmentManager.beginTransaction()

            if (oldFrag != null) {
                ft.hide(oldFrag)
            }

            ft.add(
                /* containerViewId = */ R.id.fragment_container,
                newFrag,
                /* tag = */ tag
            )
            // The back-stack entry has no name; back pops just this one transaction, which undoes
            // both the hide and the add.
            ft.addToBackStack(null)
            ft.commit()
            // The step's view exists before results meant for it come (the menu for the items).
            supportFragmentManager.executePendingTransactions()
        }
    }

    /**
     * A click starts the flow and then re-enables the button, since onEmptyStateChanged may have
     * disabled it while the list was empty.
     */
    private fun setupSystemUi() {
        toolbar.setOverlayIndicatorView(findViewById<ProgressIndicatorButton>(ViewIds.createPromoToolbarBtn))
        // The button starts enabled until the list fragment reports whether it has data.
        onEmptyStateChanged(containsData = true)
        findViewById<ProgressIndicatorButton>(ViewIds.createPromoToolbarBtn).setOnClickListener {
            onCreatePromoClicked()
            onEmptyStateChanged(containsData = true)
        }
    }

    /**
     * The confirmation stays open after the stop tap (no dismiss on button click), so it is kept
     * in dialog for handleDeleteOrStopResult to close when the stop result arrives.
     */
    private fun showStopPromoConfirmation(promoToStop: Promotion) {
        val errorType = ErrorType.PROMO_STOP_CONFIRM
        val stopConfirm = AlertDialogFragment.Builder(
            this,
            errorType
        ).setDismissOnButtonClick(
            false
        ).build()

        stopConfirm.setButtonListener(
            StopConfirmDialogListener(
                context = this,
                errorType = errorType,
                promotion = promoToStop,
                listener = this,
                trackerRef = this
            )
        )
        stopConfirm.show(
            supportFragmentManager, errorType.name
        )
        // The tracker takes the promotion before the shown event is built, so that event carries
        // it.
        tracker.fromPromotion(promoToStop)
        analyticsLogWrapper.trackStopPromoDialogShown(tracker.build())

        dialog = stopConfirm
    }

    /**
     * promoToDelete is null when the draft on the review screen is being discarded; the tracker's
     * fromPromotion then also receives null.
     */
    private fun showDeleteConfirmation(promoToDelete: Promotion?) {
        val errorType = ErrorType.PROMO_DELETE_CONFIRM
        val deleteConfirm = AlertDialogFragment.Builder(
            this,
            errorType
        ).setDismissOnButtonClick(
            dismissOnButtonClick = false
        ).build()
        deleteConfirm.setButtonListener(
            DeleteConfirmDialogListener(
                context = this,
                errorType = errorType,
                promotion = promoToDelete,
                listener = this,
                trackerRef = this
            )
        )
        deleteConfirm.show(
            supportFragmentManager, errorType.name
        )
        dialog = deleteConfirm
        tracker.fromPromotion(promoToDelete)
        analyticsLogWrapper.trackDeletePromoDialogShown(tracker.build())
    }

    /**
     * Called when the promotion object associated with the fetch dispatch changes.
     */
    private fun handleDetailsResult(result: Result<Promotion>?) {
        // A null result counts as an error; other statuses such as loading fall to the empty
        // branch.
        when (result?.status ?: Result.Status.ERROR) {
            // When the promotion gets loaded successfully, launch the modal.
            Result.Status.SUCCESS -> {
                if (detailsFragment?.isAdded == true) {
                    // If the details fragment is already showing, don't do anything.
                    return
                }
                val promo = result?.data
                // On success without data nothing is shown, though the observer still clears
                // isBusy.
                promo?.let { promotion ->
                    val frag = PromoDetailsDialogFragment.newInstance(promotion)
                    frag.showDialog(supportFragmentManager, PromoDetailsDialogFragment.getClassName())
                    detailsFragment = frag
                    tracker.fromPromotion(promotion)
                    analyticsLogWrapper.trackPromoDetailsDialogShown(tracker.build())
                }
            }
            // Its try again button reloads the promotion lists through GenericRetryDialogListener,
            // not the single promotion that failed to load.
            Result.Status.ERROR -> {
                // Show a generic error modal.
                val errorType = ErrorType.GENERIC_ERROR_RETRY
                val dialog = AlertDialogFragment.Builder(
                    this,
                    errorType
                ).setDismissOnButtonClick(
                    dismissOnButtonClick = true
                ).build()
                dialog.setButtonListener(
                    GenericRetryDialogListener(
                        context = this,
                        errorType = errorType
                    )
                )
                dialog.show(
                    supportFragmentManager, errorType.name
                )
            }
            else -> {
                /* do nothing */
            }
        }
    }

    /**
     * Both the details and conflict dialogs close here. For plain details the promotion is dropped
     * from the tracker only after the dismissal event is built, so that event still carries it.
     */
    override fun onCloseRequested(isConflict: Boolean) {
        dismissDetailsDialog()
        if (isConflict) {
            // Analytics for promo conflict.
            analyticsLogWrapper.trackCreatePromoFlowConflictDialogDismissed(tracker.build())
        } else {
            analyticsLogWrapper.trackPromoDetailsDialogDismissed(tracker.build())
            tracker.fromPromotion(null)
        }
    }

    private fun handleCreatePromoResult(result: Result<Promotion?>?) {
        // Runs for every status, so the review button stops loading on success, error or a null
        // result alike.
        reviewFragment?.setForwardButtonLoading(loading = false)
        when (result?.status ?: Result.Status.ERROR) {
            Result.Status.SUCCESS -> {
                // Success leaves the flow: resetState shows and reloads the list, then the tracker
                // swaps the draft for the created promotion before logging.
                resetState()
                tracker.fromDraft(null)
                tracker.fromPromotion(result?.data)
                analyticsLogWrapper.trackLtoPromotionCreateSuccess(tracker.build())
            }
            Result.Status.ERROR -> {
                // If there is an error launching the promotion, we should display a regular
                // dialog.
                val errorType = ErrorType.PROMO_CREATE_ERROR
                val dialog = AlertDialogFragment.Builder(
                    this,
                    errorType
                ).setDismissOnButtonClick(
                    /* dismissOnButtonClick = */
                    true
                ).build()
                dialog.setButtonListener(
                    /* listener = */
                    ErrorDialogListener(
                        context = this,
                        errorType = errorType,
                        listener = this,
                        trackerRef = this
                    )
                )
                dialog.show(
                    /* manager = */
                    supportFragmentManager,
                    /* tag = */
                    errorType.name
                )
                // The result's own error message is preferred over the network error's; with
                // neither, the tracker gets an empty message, and without a network error the code
                // is -1.
                val errorMessage = result?.error?.message ?: result?.networkError?.message
                tracker.withFailure(
                    message = errorMessage ?: "",
                    code = result?.networkError?.code ?: -1
                )
                analyticsLogWrapper.trackLtoPromotionCreateErrorDialogShown(tracker.build())
            }
            else -> {
                // do nothing
            }
        }
    }

    private fun handleDeleteOrStopResult(
        result: Result<Promotion?>?,
        isDelete: Boolean
    ) {
        // Any open confirmation is closed first, whatever the status, so the error dialog below is
        // not shown on top of it.
        dialog?.dismiss()
        val promotion = result?.data

        when (result?.status ?: Result.Status.ERROR) {
            Result.Status.SUCCESS -> {
                Log.d(TAG, "Promo ${(
                    if (isDelete) {
                        "deleted"
                    } else {
                        "stopped"
                    }
                    )} successfully: $promotion")
                // close the dialog
                dialog?.dismiss()
                // A stop or delete started from the details dialog also closes that dialog on
                // success.
                dismissDetailsDialog()
            }
            Result.Status.ERROR -> {
                // Show the error dialog.
                val errorType = if (promotion == null) {
                    ErrorType.GENERIC_NETWORK_ERROR
                } else {
                    (if (isDelete) ErrorType.PROMO_DELETE_ERROR else ErrorType.PROMO_STOP_ERROR)
                }
                val dialog = AlertDialogFragment.Builder(
                    this,
                    errorType
                ).setDismissOnButtonClick(
                    dismissOnButtonClick = true
                ).build()
                dialog.setButtonListener(
                    StopDeleteDialogListener(
                        context = this,
                        errorType = errorType,
                        listener = this,
                        promotion = promotion,
                        isDelete = isDelete
                    )
                )
                dialog.show(
                    supportFragmentManager, errorType.name
                )
            }
            else -> {
                /* nothing yet */
            }
        }
    }

    /**
     * Drives the list's loading indicator from the dashboard loading state. On success, the
     * tracker's failure, draft and promotion parts are reset before the viewed event, so that
     * event carries none from earlier.
     */
    private fun handleDashboardResult(result: Result<Boolean?>?) {
        when (result?.status ?: Result.Status.ERROR) {
            Result.Status.LOADING -> {
                listFragment?.showLoading(true)
            }
            Result.Status.SUCCESS -> {
                listFragment?.showLoading(false)
                tracker.clearFailure()
                tracker.fromDraft(null)
                tracker.fromPromotion(null)
                analyticsLogWrapper.trackPromoDashboardListViewed(
                    tracker.build()
                )
            }
            Result.Status.ERROR -> {
                listFragment?.showLoading(false)
                // Cancel on this dialog finishes the activity; try again clears the failure and
                // reloads.
                val errorType = ErrorType.PROMO_DASHBOARD_ERROR
                val dialog = AlertDialogFragment.Builder(
                    this,
                    errorType
                ).setDismissOnButtonClick(true).build()
                dialog.setButtonListener(
                    DashboardDialogListener(
                        context = this,
                        errorType = errorType,
                        listener = this,
                        trackerRef = this
                    )
                )
                dialog.show(supportFragmentManager, errorType.name)
                val errorMessage = result?.error?.message ?: result?.networkError?.message
                tracker.withFailure(
                    errorMessage ?: "",
                    result?.networkError?.code ?: -1
                )
                analyticsLogWrapper.trackPromoDashboardLoadError(tracker.build())
            }
            else -> {
            }
        }
    }

    private fun handleMenuResult(
        state: Result<List<PromoCategoryData>?>?
    ) {
        // Null data on success becomes an empty list, so the menu fragment is always handed a
        // list.
        when (state?.status ?: Result.Status.ERROR) {
            Result.Status.SUCCESS -> {
                menuFragment?.showCategories(
                    state?.data ?: emptyList()
                )
            }
            Result.Status.ERROR -> {
                /* show error screen */
                val errorType = ErrorType.PROMO_MENU_LOAD_ERROR
                val dialog = AlertDialogFragment.Builder(
                    this,
                    errorType
                ).setDismissOnButtonClick(true).build()
                dialog.setButtonListener(
                    MenuLoadDialogListener(
                        context = this,
                        errorType = errorType,
                        listener = this,
                        trackerRef = this
                    )
                )
                dialog.show(
                    supportFragmentManager,
                    errorType.name
                )
            }
            else -> { // do nothing
            }
        }
    }

    /**
     * The list is shown first, which pops every flow step off the back stack; then the draft is
     * reset to CANCEL and the lists reload. Each cached step fragment is then passed to
     * dismissFragment and its field takes the returned value, while a null field stays null.
     */
    private fun resetState() {
        showPromoState(moveToState = PromoState.CANCEL)
        viewModel.resetDraftToState(
            createPromoState = PromoState.CANCEL
        )
        viewModel.loadPromotions()
        menuFragment = menuFragment?.let {
            dismissFragment(it)
        }
        discountTypeFragment = discountTypeFragment?.let {
            dismissFragment(it)
        }
        nameDateFragment = nameDateFragment?.let {
            dismissFragment(it)
        }
        reviewFragment = reviewFragment?.let {
            dismissFragment(it)
        }
    }

    /**
     * Every observer is tied to this activity's lifecycle. The three list observers also record
     * each list's size in the tracker, with a null result counted as zero.
     */
    private fun observeViewModel() {
        with(viewModel) {
            this.getLoadingState().observe(this@PromotionsActivity, Observer {
                handleDashboardResult(it)
            })
            this.getActivePromotions().observe(this@PromotionsActivity, Observer { promos ->
                val allPromos = promos?.data ?: emptyList()
                listFragment?.setActivePromos(allPromos)
                // Example: an active list of 3 promotions sets the tracker's ACTIVE count to 3.
                tracker.setCountFor(PromotionState.ACTIVE, allPromos.size)
            })
            this.getUpcomingPromotions().observe(this@PromotionsActivity, Observer { promos ->
                val allPromos = promos?.data ?: emptyList()
                listFragment?.setUpcomingPromos(allPromos)
                tracker.setCountFor(PromotionState.UPCOMING, allPromos.size)
            })
            this.getCompletedPromotions().observe(this@PromotionsActivity, Observer { promos ->
                val allPromos = promos?.data ?: emptyList()
                listFragment?.setCompletedPromos(allPromos)
                tracker.setCountFor(PromotionState.COMPLETED, allPromos.size)
            })
            this.getCategories().observe(this@PromotionsActivity, Observer {
                handleMenuResult(it)
            })
            // The view model drives navigation: each state it posts is passed to showPromoState.
            this.getCreatePromoStateFlow().observe(this@PromotionsActivity, Observer {
                showPromoState(it)
            })
            // getLaunchResultFlow carries the create result, while getLaunchResult below carries
            // the fetched promotion for the details dialog.
            this.getLaunchResultFlow().observe(this@PromotionsActivity, Observer {
                handleCreatePromoResult(it)
            })
            this.getDeleteResult().observe(this@PromotionsActivity, Observer {
                // true marks a delete and false a stop; both results share one handler.
                handleDeleteOrStopResult(it, true)
            })
            this.getStopResult().observe(this@PromotionsActivity, Observer {
                handleDeleteOrStopResult(it, false)
            })
            this.getLaunchResult().observe(this@PromotionsActivity, Observer {
                handleDetailsResult(it)
                // Cleared after the handler on any status, so a failed fetch also lets the user
                // tap a promotion again.
                isBusy = false
            })
            // Banners arrive wrapped for EventObserver and are bound into the banner view found by
            // its id.
            getNavigation().banner.observe(this@PromotionsActivity, EventObserver { banner ->
                val bannerView = findViewById<MerchantBannerView>(ViewIds.bannerView)
                bannerView.bindConfig(this@PromotionsActivity, banner)
            })
        }
    }

    /**
     * Injection runs first, then view setup shows the list, then the observers attach, and only
     * then does the first list load start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /* DI */
        (application as MerchantApplication).appComponent.inject(this)
        initView()
        observeViewModel()
        viewModel.loadPromotions()
    }

    /**
     * Try again reloads the promotions; cancel only closes the dialog.
     */
    private inner class GenericRetryDialogListener(context: Context, errorType: ErrorType) : AlertDialogButtonListener {
        override fun onPositiveClick() {
            viewModel.loadPromotions()
        }

        override fun onNegativeClick() {}

        override fun onCloseClick() {}
    }

    /**
     * Try again launches the draft once more; cancel leaves the review screen as it is.
     */
    private class ErrorDialogListener(context: Context, errorType: ErrorType,
                                      private val listener: PromotionsActivity,
                                      private val trackerRef: PromotionsActivity) : AlertDialogButtonListener {
        /**
         * Clears the recorded failure from the tracker, then launches the draft again through the
         * review loading path.
         */
        override fun onPositiveClick() {
            trackerRef.tracker.clearFailure()
            listener.showReviewState()
        }

        override fun onNegativeClick() {}

        override fun onCloseClick() {}
    }

    /**
     * Try again repeats the failed stop or delete; without a promotion there is nothing to repeat.
     */
    private class StopDeleteDialogListener(context: Context, errorType: ErrorType,
                                           private val listener: PromotionsActivity,
                                           private val promotion: Promotion?,
                                           private val isDelete: Boolean) : AlertDialogButtonListener {
        /**
         * Whether a delete or a stop is repeated is fixed when the listener is built from the
         * failing result.
         */
        override fun onPositiveClick() {
            promotion?.let {
                if (isDelete) {
                    listener.viewModel.deletePromotion(it)
                } else {
                    listener.viewModel.stopPromotion(it)
                }
            }
        }

        override fun onNegativeClick() {}

        override fun onCloseClick() {}
    }

    /**
     * Try again reloads the promotion lists; cancel leaves the screen.
     */
    private class DashboardDialogListener(context: Context, errorType: ErrorType,
                                          private val listener: PromotionsActivity,
                                          private val trackerRef: PromotionsActivity) : AlertDialogButtonListener {
        override fun onPositiveClick() {
            trackerRef.tracker.clearFailure()
            listener.viewModel.loadPromotions()
        }

        override fun onNegativeClick() {
            // finish closes the whole promotions screen, not only the dialog.
            listener.finish()
        }

        override fun onCloseClick() {}
    }

    /**
     * Try again loads the menu for the item selection again; cancel drops the draft and returns to
     * the list.
     */
    private class MenuLoadDialogListener(context: Context, errorType: ErrorType,
                                         private val listener: PromotionsActivity,
                                         private val trackerRef: PromotionsActivity) : AlertDialogButtonListener {
        override fun onPositiveClick() {
            listener.viewModel.loadCategories(forceRefresh = true)
        }

        /**
         * The cancellation is logged with the tracker's current state, then resetState pops the
         * flow and discards the draft.
         */
        override fun onNegativeClick() {
            trackerRef.analyticsLogWrapper.trackCreatePromoFlowItemSelectionCancelled(trackerRef.tracker.build())
            listener.resetState()
        }

        override fun onCloseClick() {}
    }

    /**
     * The dialog stays open with a loading button after stop; the stop result closes it. Cancel and
     * close dismiss it here.
     */
    private class StopConfirmDialogListener(context: Context, errorType: ErrorType,
                                            private val promotion: Promotion,
                                            private val listener: PromotionsActivity,
                                            private val trackerRef: PromotionsActivity) : AlertDialogButtonListener {
        /**
         * The dialog is left open; only the view model is asked to stop the promotion, and the
         * result handler closes the dialog.
         */
        override fun onPositiveClick() {
            trackerRef.analyticsLogWrapper.trackStopPromotionInitiated(trackerRef.tracker.build())
            listener.viewModel.stopPromotion(promotion)
        }

        override fun onNegativeClick() {
            dismiss()
        }

        override fun onCloseClick() {
            dismiss()
        }

        /**
         * Closes whichever confirmation the activity last stored in dialog, then logs the
         * dismissal.
         */
        private fun dismiss() {
            listener.dialog?.dismiss()
            trackerRef.analyticsLogWrapper.trackStopPromoDialogDismissed(trackerRef.tracker.build())
        }
    }

    /**
     * Deletes the upcoming promotion; with no promotion (the draft on the review screen) the draft
     * is dropped and the list shown again. Cancel and close dismiss the dialog here.
     */
    private class DeleteConfirmDialogListener(context: Context, errorType: ErrorType,
                                              private val promotion: Promotion?,
                                              private val listener: PromotionsActivity,
                                              private val trackerRef: PromotionsActivity) : AlertDialogButtonListener {
        /**
         * Initiated is logged for both targets, the draft included. With no promotion no delete is
         * requested, so no delete result comes to close the dialog; it is dismissed here and
         * resetState returns to the list.
         */
        override fun onPositiveClick() {
            trackerRef.analyticsLogWrapper.trackDeletePromotionInitiated(trackerRef.tracker.build())
            if (promotion != null) {
                listener.viewModel.deletePromotion(promotion)
            } else {
                listener.dialog?.dismiss()
                listener.resetState()
            }
        }

        override fun onNegativeClick() {
            dismiss()
        }

        override fun onCloseClick() {
            dismiss()
        }

        /**
         * Same as the stop listener's helper, but logs the delete dialog's dismissal.
         */
        private fun dismiss() {
            listener.dialog?.dismiss()
            trackerRef.analyticsLogWrapper.trackDeletePromoDialogDismissed(trackerRef.tracker.build())
        }
    }
}
