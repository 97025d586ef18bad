/*
 * Drives the food fight screen from FoodFightViewModel, which also serves as its navigation model.
 * onCreate registers observers and then asks for details. New details redraw the texts, the
 * delivery list and the request button; a weight-options event opens FoodFightDialog; an error
 * shows a toast. Choosing a weight in the dialog puts the button into its loading state until the
 * next details or error arrives.
 */
package com.jalnolin.android.merchant.foodfight

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.DashboardViewModel
import com.jalnolin.android.merchant.base.OrdersBaseActivity
import com.jalnolin.android.merchant.base.models.foodfight.WeightOption
import com.jalnolin.android.merchant.jobs.cards.foodfight.FoodFightAnalyticsEvent
import com.jalnolin.android.merchant.util.EventObserver
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

/**
 * The food fight screen: shows whether the store can have its surplus food picked up and lets
 * staff request a pickup, choosing the weight in the confirm dialog.
 */
class FoodFightActivity : OrdersBaseActivity(), FoodFightDialog.FoodFightDialogListener {

    /**
     * Lazy, so the lookup runs on first use once the activity exists; ViewModelProviders hands
     * back the same view model after a configuration change.
     */
    private val viewModel: FoodFightViewModel by lazy {
        ViewModelProviders.of(this).get(FoodFightViewModel::class.java)
    }

    companion object {
        private val CLASS_NAME: String = FoodFightActivity::class.java.name
        private const val ANALYTICS_ORIGIN = "Food Fight Screen"

        /**
         * Plain explicit intent; this screen reads no extras.
         */
        fun newIntent(fromCtx: Context): Intent {
            return Intent(fromCtx, FoodFightActivity::class.java)
        }
    }

    override fun getAnalyticsScreenName(): String = CLASS_NAME

    override fun getNavigation(): DashboardViewModel = viewModel

    /**
     * Only sets the layout; every findViewById in this class needs it in place.
     */
    override fun injectDependencies() {
        setContentView(R.layout.activity_food_fight)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The weight options come from the latest details, then the confirm dialog shows them.
        requestPickupButton().setOnClickListener { viewModel.observeDetails() }
        observeViewModel()
        // The screen changes only through the observers registered just above.
        viewModel.loadFoodFightDetails()
    }

    private fun requestPickupButton() = findViewById<ProgressIndicatorButton>(ViewIds.requestPickupButton)

    private fun observeViewModel() {
        // Null details are ignored, so the screen keeps what it showed last.
        viewModel.details.observe(this, Observer { details ->
            details?.let { showDetails(it) }
        })
        viewModel.weightOptions.observe(this, EventObserver { options ->
            showWeightDialog(options)
        })
        viewModel.errors.observe(this, EventObserver { error ->
            showError(error)
        })
    }

    private fun showDetails(details: FoodFightDetails) {
        // Used as a value with no else branch, so it must name every FoodFightStatus; a new status
        // needs its own title and message here.
        val (title, description) = when (details.status) {
            FoodFightStatus.AVAILABLE -> R.string.food_fight_available_title to R.string.food_fight_available_msg
            FoodFightStatus.REQUEST_LIMIT_REACHED -> R.string.food_fight_limit_reached_title to R.string.food_fight_limit_reached_msg
            FoodFightStatus.DELIVERY_IN_PROGRESS -> R.string.food_fight_in_progress_title to R.string.food_fight_in_progress_msg
            FoodFightStatus.SHELTER_UNAVAILABLE -> R.string.food_fight_shelter_unavailable_title to R.string.food_fight_shelter_unavailable_msg
            FoodFightStatus.HIDDEN -> R.string.food_fight_not_eligible_title to R.string.food_fight_not_eligible_msg
        }
        findViewById<TextView>(ViewIds.foodFightTitleTv).setText(title)
        findViewById<TextView>(ViewIds.foodFightDescTv).setText(description)
        // The server's deliveries under way, one line each: the shelter, its driver and the pickup.
        findViewById<TextView>(ViewIds.foodFightSubheader).apply {
            // Two jobs give two lines, and a null pickupEtaMins shows as 0; with no jobs the text
            // is empty and showOrHide gets false.
            text = details.foodFightJobs.joinToString("\n") {
                getString(R.string.food_fight_delivery, it.customerName, it.courierName, it.pickupEtaMins ?: 0)
            }
            showOrHide(details.foodFightJobs.isNotEmpty())
        }
        // A pickup can only be requested while one is available.
        requestPickupButton().apply {
            // Fresh details end the loading state that onWeightSelected started.
            setLoading(false)
            showOrHide(details.status == FoodFightStatus.AVAILABLE)
        }
    }

    private fun showWeightDialog(options: List<WeightOption>) {
        // A weight-options event that arrives while a dialog under this tag is still attached is
        // dropped, and no shown event is logged for it.
        if (supportFragmentManager.findFragmentByTag(FoodFightDialog.TAG) != null) {
            return
        }
        FoodFightDialog.newInstance(options).showDialog(supportFragmentManager, FoodFightDialog.TAG)
        analyticsLogWrapper.trackFoodFightConfirmDialogShown(FoodFightAnalyticsEvent.Builder(ANALYTICS_ORIGIN).build())
    }

    private fun showError(error: FoodFightError) {
        val message = when (error) {
            FoodFightError.FAILED_TO_LOAD_DETAILS -> R.string.food_fight_error_load_details
            FoodFightError.FAILED_TO_REQUEST_PICKUP -> R.string.food_fight_error_request_pickup
        }
        // Clears the loading state for either error, even when no pickup was pending.
        requestPickupButton().setLoading(false)
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun onWeightSelected(option: WeightOption) {
        // Stays loading until showDetails or showError clears it.
        requestPickupButton().setLoading(true)
        viewModel.requestPickup(option, FoodFightAnalyticsEvent.Builder(ANALYTICS_ORIGIN))
    }

    /**
     * Dismissal only logs; the button is not loading because setLoading(true) runs only once a
     * weight is chosen.
     */
    override fun onFoodFightConfirmDismissed() {
        analyticsLogWrapper.trackFoodFightConfirmDialogDismissed(FoodFightAnalyticsEvent.Builder(ANALYTICS_ORIGIN).build())
    }
}
