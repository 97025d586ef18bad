/*
 * Supplies the help and support dialog with a formatted support phone number and records its
 * analytics events. fetchPlace loads the merchant place through placeManager. It then reads the
 * number from cached country information in appData, or first fetches that information through
 * metadataInfoManager and reads it afterwards. Successes and failures are posted as a Result
 * wrapped in an Event on phoneNumber. The loading and reset fields carry one-value signals, and
 * the remaining methods only build FeedbackEvent or HelpCenterDetails values and hand them to
 * analyticsLogger.
 */
package com.jalnolin.android.merchant.helpsupport

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import com.jalnolin.android.merchant.appcore.CountryInfoRepository
import com.jalnolin.android.merchant.base.DashboardViewModel
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.datastore.CountryInformationHolder
import com.jalnolin.android.merchant.feedback.FeedbackEvent
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.service.model.metadata.CountryInformation
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.Event
import javax.inject.Inject

class HelpSupportViewModel(app: Application) : DashboardViewModel(app) {

    /**
     * Field injection fills metadataInfoManager and appData here, so neither lateinit field may be
     * read before this block has run.
     */
    init {
        (app as MerchantApplication).appComponent.inject(this)
    }

    @Inject
    lateinit var metadataInfoManager: CountryInfoRepository

    @Inject
    lateinit var appData: CountryInformationHolder

    /**
     * Holds the latest phone number outcome: the string is already formatted by LocaleUtils on
     * success, and the error carries the cause.
     */
    private val phoneNumber = MutableLiveData<Event<Result<String>>>()
    private val resetSignal = MutableLiveData<Event<Unit>>()
    private val loading = MutableLiveData<Event<Boolean>>()

    private fun loadPhoneNumber(place: Place?) {
        // Attempt to parse the phone number from app data and post it or an error if one is not found
        val countryCode = place?.merchantCountry
        // A null place gives a null country code, and a null countryInformation makes foundNumber
        // null, so both cases end in the error branch below.
        val foundNumber = appData.countryInformation?.getPhoneNumberForCountry(countryCode)
        // isNullOrEmpty treats an empty string like a missing number, so only a non-empty number
        // reaches formatting.
        if (foundNumber.isNullOrEmpty()) {
            phoneNumber.setOrPostValue(Event(
                    Result.error(IllegalArgumentException("Cannot parse phone number for country code $countryCode"))))
        } else {

            phoneNumber.setOrPostValue(Event(Result.success(LocaleUtils.formatPhoneNumber(foundNumber))))
        }
    }

    private fun fetchMetadata(place: Place) {
        // onSuccess does not inspect the result status: loadPhoneNumber reads appData again, and
        // if countryInformation is still null it posts the error result.
        metadataInfoManager.fetchCountryInfo()
                .subscribe(object : ResponseObserver<Result<CountryInformation>>() {
                    override fun onSuccess(resource: Result<CountryInformation>) {
                        loadPhoneNumber(place)
                    }

                    override fun onError(e: Throwable) {
                        // A failed fetch goes straight to phoneNumber as an error and skips the
                        // lookup.
                        phoneNumber.setOrPostValue(Event(Result.error(e as Exception)))
                    }
                })
    }

    /**
     * Every help event shares the "Help Center" category; callers fill either the event name or
     * its detail and leave the other null.
     */
    private fun buildHelpCenterEvent(event: String?, eventDetail: String?) =
            FeedbackEvent.create("Help Center", event, eventDetail)

    fun getResetSignal(): LiveData<Event<Unit>> = resetSignal
    fun getLoading(): LiveData<Event<Boolean>> = loading

    fun fetchPlace() {
        // Load the place, then post the phone number for its country
        placeManager.getPlace()
                .subscribe(object : ResponseObserver<Result<Place>>() {
                    override fun onSuccess(placeResource: Result<Place>) {
                        // Only SUCCESS and ERROR act. Any other status posts nothing, and a
                        // SUCCESS with null data posts nothing either, so observers receive no
                        // result in those cases.
                        when (placeResource.status) {
                            Result.Status.SUCCESS -> {
                                placeResource.data?.let {
                                    // Cached country information lets the number be read at once.
                                    // Without it the metadata fetch must finish first, because the
                                    // lookup on a null countryInformation always yields the error.
                                    if (appData.countryInformation == null) {
                                        // No cached metadata, fetch network metadata then update phone number value
                                        fetchMetadata(it)
                                    } else {
                                        // Update phone number value
                                        loadPhoneNumber(it)
                                    }
                                }
                            }
                            // An ERROR that carries no throwable of its own is reported as
                            // IllegalStateException with the message "No place".
                            Result.Status.ERROR -> phoneNumber.setOrPostValue(Event(Result.error(placeResource.error ?: IllegalStateException("No place"))))
                            else -> {
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        phoneNumber.setOrPostValue(Event(Result.error(e as Exception)))
                    }
                })
    }

    fun getPhoneNumber(): LiveData<Event<Result<String>>> = phoneNumber

    /**
     * Records a help page view tagged with the given source and the page uri.
     */
    fun trackHelpCenterEvent(source: HelpCenterSource, uri: Uri) {
        val tracker = analyticsLogger
        val details = HelpCenterDetails.Builder(source).apply {
            withUri(uri)
        }.build()
        tracker.trackHelpSupportPageViewed(details)
    }

    fun openLeaveFeedback() {
        analyticsLogger.trackHelpToolbarButtonClicked(buildHelpCenterEvent("Leave Feedback", null))
    }

    fun openContactSupport() {
        analyticsLogger.trackHelpToolbarButtonClicked(buildHelpCenterEvent("Contact Support", null))
    }

    fun openLeaveAppFeedback() {
        analyticsLogger.trackFeedbackSubmitted(buildHelpCenterEvent(null, "Leave App Feedback"))
    }

    /**
     * Builds the same details as trackHelpCenterEvent, but the source is fixed to WEBVIEW and the
     * event is logged as a tapped link.
     */
    fun openWebView(uri: Uri) {
        val tracker = analyticsLogger
        val details = HelpCenterDetails.Builder(HelpCenterSource.WEBVIEW).apply {
            withUri(uri)
        }.build()
        tracker.trackHelpLinkTapped(details)
    }

    fun resetResetSignal() {
        resetSignal.setOrPostValue(Event(Unit))
    }

    /**
     * showLoading and hideLoading post true and false on the same loading field, so observers see
     * only the latest request.
     */
    fun hideLoading() {
        loading.setOrPostValue(Event(false))
    }

    fun showLoading() {
        loading.setOrPostValue(Event(true))
    }

}
