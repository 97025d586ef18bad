/*
 * Backs a completed-jobs screen: the caller picks one of the days built by loadDateOptions,
 * setSelectedDate loads that day's jobs through the injected CompletedJobCache, and each
 * successful result is published and also summed into a revenue header. selectedDate is the shared
 * state that ties these together: loadCompletedJobs does nothing without it, and successful
 * results for a day other than the current selection are dropped. fetchJobDetails separately loads
 * one job and wraps it as a JobManifest marked COMPLETED. The date list, job details, job uuid and
 * animation data are wrapped in Event, while the job list and revenue summary are published as
 * plain values.
 */
package com.jalnolin.android.merchant.completed

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.base.DashboardViewModel
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.jobs.JobState
import com.jalnolin.android.merchant.jobs.JobStore
import com.jalnolin.android.merchant.jobs.manifest.FragmentAnimationData
import com.jalnolin.android.merchant.jobs.manifest.JobManifest
import com.jalnolin.android.merchant.service.model.CompletedJob
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.Event
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import com.jalnolin.android.merchant.curbside.util.DateUtils2
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

class CompletedJobsViewModel(app: Application) : DashboardViewModel(app) {
    /**
     * Filled by the inject call in init, so it must not be read before that block has run.
     */
    @Inject lateinit var completedJobsManager: CompletedJobCache

    private val dateOptions = MutableLiveData<Event<List<Date>>>()
    private val revenueSummary = MutableLiveData<CompletedJobsListHeaderData>()
    private val completedJobs = MutableLiveData<Result<List<CompletedJob>>>()
    private val jobDetails = MutableLiveData<Event<Result<JobManifest>>>()
    private val animationData = MutableLiveData<Event<FragmentAnimationData>>()
    private val jobUuidEvent = MutableLiveData<Event<String>>()
    /**
     * Null until setSelectedDate is first called.
     */
    private var selectedDate: Date? = null

    init {
        (app as MerchantApplication).appComponent.inject(this)
    }

    /**
     * Publishes total revenue, job count and average per job. An empty list returns at once, which
     * leaves the last summary in place and avoids a division by zero. Each job adds only its first
     * isTotal line item, and jobs without a createdDate add nothing to revenue.
     */
    private fun computeRevenueSummary(completedJobs: List<CompletedJob>) {
        if (completedJobs.isEmpty()) return

        var revenue = BigDecimal.ZERO
        var currencyType: String? = null

        for (job in completedJobs) {
            if (job.createdDate == null) continue

            job.pricingLineItems.find { item -> item.isTotal }?.let { item -> revenue += item.value }

            // The first non-empty currency among the counted jobs is used for both formatted
            // amounts.
            if (currencyType.isNullOrEmpty()) {
                currencyType = job.order.currencyType
            }
        }

        // The divisor is the full list size, including jobs skipped above, and the quotient keeps
        // the scale of revenue: 30.00 over 4 jobs gives 7.50.
        val averageEarnings = revenue.divide(BigDecimal(completedJobs.size), 1)
        val totalRevenue = LocaleUtils.formatCurrencyPrice(CurrencyPrice(revenue, currencyType))
        val completedJobsCount = completedJobs.size
        val averagePerOrder = LocaleUtils.formatCurrencyPrice(CurrencyPrice(averageEarnings, currencyType))

        val listHeaderData = CompletedJobsListHeaderData(totalRevenue, completedJobsCount, averagePerOrder)
        revenueSummary.setOrPostValue(listHeaderData)
    }

    /**
     * Returns whether the subscription was added to disposables; the job itself arrives later
     * through jobDetails. A null job and a stream error are both published as error results, so
     * observers get one Event per completed call.
     */
    fun fetchJobDetails(jobUuid: String): Boolean =
        disposables.add(
            jobStateManager.fetchJobFromPlace(jobUuid, true, true)
                .subscribe({ job ->
                    when {
                        job != null -> {
                            val jobState = JobState(job)
                            jobState.jobCategory = JobStore.JobCategory.COMPLETED
                            val result = Result.success(JobManifest(job, jobState))
                            jobDetails.setOrPostValue(Event(result))
                        }
                        else -> {
                            jobDetails.setOrPostValue(Event(Result.error<JobManifest>(MerchantApiException("Could not get job"))))
                        }
                    }
                }, { error ->
                    Log.e(TAG, "Unable to fetch the job state", error)
                    // The cast throws if the error is a Throwable that is not an Exception.
                    val result = Result.error<JobManifest>(error as Exception)
                    jobDetails.setOrPostValue(Event(result))
                })
        )

    fun getJobDetails(): LiveData<Event<Result<JobManifest>>> = jobDetails

    fun getCompletedJobs(): LiveData<Result<List<CompletedJob>>> = completedJobs

    fun getRevenueSummary(): LiveData<CompletedJobsListHeaderData> = revenueSummary

    fun getDateOptions(): LiveData<Event<List<Date>>> = dateOptions

    fun getJobUuidEvent(): LiveData<Event<String>> = jobUuidEvent

    fun getAnimationData(): LiveData<Event<FragmentAnimationData>> = animationData

    fun setSelectedDate(date: Date) {
        selectedDate = date
        loadCompletedJobs(false)
    }

    /**
     * Returns null and starts nothing when no date has been selected; otherwise returns the
     * Boolean from adding the subscription. isCachingDisabled is passed as refresh, and each
     * emission pairs the requested date with its result.
     */
    fun loadCompletedJobs(isCachingDisabled: Boolean): Boolean? =
        selectedDate?.let {
            disposables.add(
                completedJobsManager.loadCompletedJobs(
                    date = it,
                    refresh = isCachingDisabled
                )
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        // ignore results for a date that is no longer selected
                        if (it.first == selectedDate) {
                            completedJobs.setOrPostValue(it.second)
                            // The summary is recomputed only when the result carries data.
                            it.second.data?.let { completedJobs -> computeRevenueSummary(completedJobs) }
                        }
                    }, {
                        // Errors are not checked against the selected date, so a late failure for
                        // an earlier date still replaces the list.
                        Log.e(TAG, "Failed to load completed jobs", it)
                        val result = Result.error<List<CompletedJob>>(it as Exception)
                        completedJobs.setOrPostValue(result)
                    })
            )
    }

    /**
     * Builds 40 days, newest first: the truncated current day, then 39 earlier days, each one day
     * back through Calendar.add, which rolls over month and year boundaries.
     */
    fun loadDateOptions() {
        val calendar = Calendar.getInstance()
        DateUtils2.truncateToDay(calendar)
        val dateList = mutableListOf<Date>()

        var calendarTime = calendar.time
        dateList.add(calendarTime)

        for (i in 1 until 40) {
            calendar.add(Calendar.DAY_OF_MONTH, -1)
            calendarTime = calendar.time
            dateList.add(calendarTime)
        }

        dateOptions.setOrPostValue(Event(dateList))
    }

    fun postJobUuid(jobUuid: String) {
        jobUuidEvent.setOrPostValue(Event(jobUuid))
    }

    fun setAnimationData(animationData: FragmentAnimationData) {
        this.animationData.setOrPostValue(Event(animationData))
    }

    companion object {
        val TAG = CompletedJobsViewModel::class.java.name.orEmpty()
    }
}
