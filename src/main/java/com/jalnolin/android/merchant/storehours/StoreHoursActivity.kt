/*
 * Hosts the regular and special hours fragments and is the listener for every dialog in both edit
 * flows, so each dialog reports back here and this class picks the next step. Only one flow dialog
 * is open at a time, because showDialog closes every known flow tag before it shows a new one.
 * Edits go to storeHoursViewModel, and its result LiveData close dialogs or reset their loading
 * state. Successful updates, and any delete, reload the place with fetchPlace(true), and the new
 * hours come back through the hours LiveData into the fragments.
 */
package com.jalnolin.android.merchant.storehours

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.DashboardViewModel
import com.jalnolin.android.merchant.base.OrdersBaseActivity
import com.jalnolin.android.merchant.base.models.hours.HourSegment
import com.jalnolin.android.merchant.base.models.hours.RegularHoursWrapper
import com.jalnolin.android.merchant.base.models.hours.SpecialHoursWrapper
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.storehours.dialogs.HoursReviewDialog
import com.jalnolin.android.merchant.storehours.dialogs.RegularHoursEventsListener
import com.jalnolin.android.merchant.storehours.dialogs.RegularHoursFragment
import com.jalnolin.android.merchant.storehours.dialogs.SetDaysDialog
import com.jalnolin.android.merchant.storehours.dialogs.SetHoursDialog
import com.jalnolin.android.merchant.storehours.specialhours.SpecialHoursDateDialog
import com.jalnolin.android.merchant.storehours.specialhours.SpecialHoursEventsListener
import com.jalnolin.android.merchant.storehours.specialhours.SpecialHoursFragment
import com.jalnolin.android.merchant.storehours.specialhours.SpecialHoursTimeDialog
import com.jalnolin.android.merchant.storehours.specialhours.SpecialHoursUpdateDialog
import com.jalnolin.android.merchant.storehours.specialhours.TimeEventsListener
import java.util.Date

/**
 * Shows the regular and special hours side by side and runs their edit dialogs: days, hours and
 * review for regular hours; date, time and update for special hours.
 */
class StoreHoursActivity : OrdersBaseActivity(),
    RegularHoursFragment.UpdateClickListener,
    RegularHoursEventsListener,
    SpecialHoursEventsListener,
    TimeEventsListener {

    /**
     * Created once with the activity, so these same fragment objects receive every hours update
     * from the observers.
     */
    private val regularHoursFragment = RegularHoursFragment.create()
    private val specialHoursFragment = SpecialHoursFragment.newInstance()

    /**
     * The store hours view model is also the navigation model the base activity asks for.
     */
    override fun getNavigation(): DashboardViewModel = storeHoursViewModel

    override fun getAnalyticsScreenName(): String = CLASS_NAME

    override fun injectDependencies() {
        setContentView(R.layout.activity_store_hours)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setOverlayIndicatorView(null)
        // Each fragment goes into its own container; the two container ids differ.
        loadAndReplaceFragment(regularHoursFragment, R.id.fragmentContainer)
        loadAndReplaceFragment(specialHoursFragment, R.id.fragment_container)
        // OrdersBaseActivity loads the place, and reloads it after each created special hours.
        observeViewModel()
    }

    private fun observeViewModel() = storeHoursViewModel.run {
        // Each fragment gets a fresh ArrayList copy of the data. A null result or null data leaves
        // the fragment unchanged.
        regularHoursData.observe(this@StoreHoursActivity, Observer { result ->
            result?.data?.let { regularHoursFragment.setRegularHours(ArrayList(it)) }
        })
        specialHoursData.observe(this@StoreHoursActivity, Observer { result ->
            result?.data?.let { specialHoursFragment.setSpecialHours(ArrayList(it)) }
        })
        // Every result that is not SUCCESS, including a null one, takes the else branch and shows
        // the review dialog's submit error.
        regularHoursUpdateResult.observe(this@StoreHoursActivity, Observer { result ->
            if (result?.status == Result.Status.SUCCESS) {
                dismissDialog(HoursReviewDialog.CLASS_NAME)
                fetchPlace(true)
            } else {
                (findDialog(HoursReviewDialog.CLASS_NAME) as? HoursReviewDialog)?.showSubmitError()
            }
        })
        // Loading is turned off on both creation dialogs for every result, before success is
        // checked. A failed submit therefore leaves the dialog open with loading off.
        createSpecialHoursResult.observe(this@StoreHoursActivity, Observer { result ->
            (findDialog(SpecialHoursDateDialog.TAG) as? SpecialHoursDateDialog)?.setSubmitLoading(false)
            (findDialog(SpecialHoursTimeDialog.TAG) as? SpecialHoursTimeDialog)?.setSubmitLoading(false)
            if (result?.status == Result.Status.SUCCESS) {
                dismissDialog(SpecialHoursDateDialog.TAG)
                dismissDialog(SpecialHoursTimeDialog.TAG)
            }
        })
        updateSpecialHoursResult.observe(this@StoreHoursActivity, Observer { result ->
            if (result?.status == Result.Status.SUCCESS) {
                dismissDialog(SpecialHoursUpdateDialog.TAG)
                fetchPlace(true)
            } else {
                (findDialog(SpecialHoursUpdateDialog.TAG) as? SpecialHoursUpdateDialog)?.setSubmitLoading(false)
            }
        })
        // Any delete result, success or failure, reloads the place.
        deleteSpecialHoursResult.observe(this@StoreHoursActivity, Observer {
            fetchPlace(true)
        })
    }

    /**
     * Null when no fragment has the tag or the fragment found is not a DialogFragment.
     */
    private fun findDialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as? DialogFragment

    private fun dismissDialog(tag: String) {
        // dismissAllowingStateLoss does not throw once the activity state has been saved; the
        // dismissal may then be lost when the state is restored.
        findDialog(tag)?.dismissAllowingStateLoss()
    }

    // Each step replaces the previous dialog of the flow.
    private fun showDialog(dialog: DialogFragment, tag: String) {
        // Closes dialogs from both flows, so opening a special hours dialog also closes any
        // regular hours one; tags with no dialog are skipped. The new dialog is shown only after
        // these dismissals.
        REGULAR_TAGS.forEach { dismissDialog(it) }
        SPECIAL_TAGS.forEach { dismissDialog(it) }
        dialog.show(supportFragmentManager, tag)
    }

    // Regular hours

    override fun onUpdateClick() {
        // Starts day selection with no days passed.
        showDialog(SetDaysDialog.newInstance(null), SetDaysDialog.TAG)
    }

    /**
     * Opens the days dialog again, this time with the submitted days.
     */
    override fun onDaysSubmitted(days: ArrayList<Int>) {
        showDialog(SetDaysDialog.newInstance(days), SetDaysDialog.TAG)
    }

    /**
     * Without segments, the next step is setting hours for the days. With segments, it goes
     * straight to the review.
     */
    override fun onHoursChanged(days: ArrayList<Int>, segments: ArrayList<HourSegment>?) {
        if (segments == null) {
            showDialog(SetHoursDialog.newInstance(days, null), SetHoursDialog.TAG)
        } else {
            showDialog(HoursReviewDialog.newInstance(days, segments), HoursReviewDialog.CLASS_NAME)
        }
    }

    /**
     * Mirrors onHoursChanged with the opposite branches: null segments lead to the review, and
     * non-null segments lead to the hours dialog.
     */
    override fun onDaysAndHoursSubmitted(days: ArrayList<Int>, segments: ArrayList<HourSegment>?) {
        if (segments == null) {
            // Closed days go straight to the review.
            showDialog(HoursReviewDialog.newInstance(days, null), HoursReviewDialog.CLASS_NAME)
        } else {
            showDialog(SetHoursDialog.newInstance(days, segments), SetHoursDialog.TAG)
        }
    }

    /**
     * Dialogs ask for a day's current hours here. The lookup is done by the view model and can
     * return null.
     */
    override fun getHoursForDay(day: Int): RegularHoursWrapper? = storeHoursViewModel.findRegularHoursByDay(day)

    override fun onSubmit(currentHours: List<RegularHoursWrapper>, newHours: List<RegularHoursWrapper>) {
        // The result comes back through regularHoursUpdateResult, which closes the review dialog
        // on success and shows its submit error otherwise.
        storeHoursViewModel.updateRegularHours(currentHours, newHours)
    }

    // Special hours

    override fun onSpecialHoursClicked(specialHours: SpecialHoursWrapper) {
        showDialog(SpecialHoursUpdateDialog.newInstance(specialHours), SpecialHoursUpdateDialog.TAG)
    }

    override fun onAddSpecialHours() {
        showDialog(SpecialHoursDateDialog.newInstance(), SpecialHoursDateDialog.TAG)
    }

    override fun onSpecialHoursChanged(
        oldSpecialHoursWrapper: SpecialHoursWrapper,
        updatedSpecialHoursWrapper: SpecialHoursWrapper
    ) {
        // The result comes back through updateSpecialHoursResult, which reloads on success and
        // stops the update dialog's loading on failure.
        storeHoursViewModel.updateSpecialHours(oldSpecialHoursWrapper, updatedSpecialHoursWrapper)
    }

    override fun onDeleteSpecialHours(specialHours: SpecialHoursWrapper) {
        // No dialog is closed here. deleteSpecialHoursResult reloads the place whatever the
        // outcome.
        storeHoursViewModel.deleteSpecialHours(specialHours)
    }

    override fun onDateSelected(date: Date, closedAllDay: Boolean) {
        // A day closed all day needs no times, so it is created directly from the date through
        // createFromDate(date, true). The date dialog then stays open until
        // createSpecialHoursResult closes it. Otherwise the time dialog replaces the date dialog.
        if (closedAllDay) {
            storeHoursViewModel.createSpecialHours(SpecialHoursWrapper.createFromDate(date, true))
        } else {
            showDialog(SpecialHoursTimeDialog.newInstance(SpecialHoursWrapper.createFromDate(date)),
                SpecialHoursTimeDialog.TAG)
        }
    }

    /**
     * Does nothing; creation happens only in onTimeChanged.
     */
    override fun onTimeSelected(selectedTime: String) = Unit

    override fun onTimeChanged(specialHoursWrapper: SpecialHoursWrapper) {
        // On success, the creation result closes both the date and the time dialogs.
        storeHoursViewModel.createSpecialHours(specialHoursWrapper)
    }

    override fun onDismissClicked() {
        // Closes only the date dialog; other flow dialogs stay as they are.
        dismissDialog(SpecialHoursDateDialog.TAG)
    }

    override fun dismiss() {
        // Closes only the update dialog.
        dismissDialog(SpecialHoursUpdateDialog.TAG)
    }

    override fun onBackToDateSelection(date: String) {
        // Reopens the date dialog with the date as a string; showDialog closes the time dialog
        // first.
        showDialog(SpecialHoursDateDialog.newInstance(date), SpecialHoursDateDialog.TAG)
    }

    companion object {
        /**
         * Used as the analytics screen name.
         */
        private val CLASS_NAME = StoreHoursActivity::class.java.name ?: ""
        /**
         * These are all the tags that showDialog closes. A new flow dialog must be listed here, or
         * it can stay open under the next one.
         */
        private val REGULAR_TAGS = listOf(SetDaysDialog.TAG, SetHoursDialog.TAG, HoursReviewDialog.CLASS_NAME)
        private val SPECIAL_TAGS = listOf(SpecialHoursDateDialog.TAG, SpecialHoursTimeDialog.TAG, SpecialHoursUpdateDialog.TAG)

        @JvmStatic
        fun newIntent(context: Context) = Intent(context, StoreHoursActivity::class.java)
    }
}
