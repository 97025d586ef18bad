package com.jalnolin.android.merchant.appcore

import android.util.Log
import com.jalnolin.android.merchant.network.api.DeviceService
import com.jalnolin.android.merchant.curbside.util.DateUtils2
import com.jalnolin.android.merchant.jobs.throttle.ThrottleRepository
import com.jalnolin.android.merchant.network2.PlaceAuth
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.service.model.ThrottleReason
import com.jalnolin.android.merchant.service.model.insights.holidays.HolidayCard
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.sync.PlaceRepository
import com.jalnolin.android.merchant.util.AppPreferences
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * This is responsible for monitoring the current daily open state.
 *
 * @param  configService for determining if the
 *     open prompt state is set
 * @param  throttleRepository for pushing the throttle status when the open prompt is required
 */
class OpenPromptManager(private val configService: DeviceService,
                        private val experimentsManager: ExperimentRepository,
                        private val placeManager: PlaceRepository,
                        private val sharedPrefs: AppPreferences,
                        private val throttleRepository: ThrottleRepository) {

    /**
     * timerSubject emits once per timer, near the end of the prompt window; showPromptSubject
     * emits the day string each time the prompt is requested.
     */
    private val timerSubject = PublishSubject.create<Unit>()
    private val showPromptSubject = PublishSubject.create<String>()
    private var timerSubscription: Disposable? = null

    /**
     * Observable events for requesting that the open prompt is shown.
     * NOTE - this does NOT necessarily mean the prompt has not already been seen. Must check [AppPreferences.getOpenPromptConfirmDate] for that.
     */
    val showPromptEvents: Observable<String>
        get() = showPromptSubject

    /**
     * Observable events for when the open prompt window has expired and observers should
     * stop requesting the open prompt.
     */
    val timerEvents: Observable<Unit>
        get() = timerSubject

    /**
     * Cancels the current timer
     */
    fun cancelTimer() {
        timerSubscription?.dispose()
        timerSubscription = null
    }

    /**
     * Checks the today's open blocker state for this restaurant:
     * 1) checks if can get the current day state from the sharedPrefs
     * 2) if true, no need to build the open prompt
     * 3) otherwise, check if have special hours set today; if yes, set the sharedPrefs state to this day
     * 4) otherwise, check for if today is a holiday; if yes, start the open prompt timer
     * 5) otherwise ask the config service whether the open prompt is required
     */
    @Synchronized
    fun checkOpenPrompt() {
        val date = Date()
        val currentDateStr = DateUtils2.getServiceDayString(date)
        // Without a day string there is nothing to compare or save, so the check stops.
        if (currentDateStr == null) {
            Log.d(TAG, "Invalid currentDateStr")
            return
        }
        val sharedPrefsDateStr = sharedPrefs.openPromptConfirmDate
        Log.d(TAG, "Checking " + currentDateStr + " against " + sharedPrefsDateStr)

        // if we have already seen blocker today, no need to proceed
        if (sharedPrefsDateStr == currentDateStr) {
            Log.d(TAG, "sharedPrefsDataStr has already been set, no need to show open blocker screen")
            return
        }
        // The day is saved as confirmed only when special hours exist or the service says no
        // prompt is required. A holiday or a required prompt leaves it unsaved, so later checks
        // run again.
        PlaceAuth.createWithoutHeader(placeManager)
                .flatMap(OpenPromptCheck(currentDateStr))
                .flatMap(object : Function<Pair<Place, Boolean>, Observable<Boolean>> {
                    @Throws(Exception::class)
                    override fun apply(pair: Pair<Place, Boolean>): Observable<Boolean> {
                        // second is true only when there are no special hours and no holiday was
                        // found, which includes a failed holiday lookup.
                        return if (pair.second) { // if we need a prompt, see if the service says to show one
                            Log.d(TAG, "Check open prompt config for " + currentDateStr)
                            fetchOpenPrompt(pair.first, currentDateStr)
                        } else {
                            Observable.just(false)
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(object : ResponseObserver<Any>() {
                    override fun onError(e: Throwable) {
                        Log.e(TAG, "Failed to mark open prompt, " + e)
                    }

                    override fun onNext(o: Any) {
                        // The observer is typed Any, so the Boolean is cast back here; true means
                        // the day needs no prompt.
                        markOpenPromptSeen(o as Boolean)
                    }

                    fun markOpenPromptSeen(success: Boolean) {
                        Log.d(TAG, "Marking open prompt as being seen for " + currentDateStr)
                        // save the current date to shared prefs to not show the blocker again
                        if (success) {
                            sharedPrefs.openPromptConfirmDate = currentDateStr
                        }
                    }
                })
    }

    /**
     * Emits true only for a successful, non-null response for this same day that says no prompt is
     * required. Anything else emits false, so the day is not saved; a response for another day is
     * not taken as today's.
     */
    private fun fetchOpenPrompt(place: Place, date: String): Observable<Boolean> {
        return Observable.fromCallable<Boolean>(Callable<Boolean> {
            val response = configService.getMerchantOpenPrompt(place.uuid, date)
            if (!response.isSuccessful) {
                Log.e(TAG, "Failed to request open prompt config for " + date)
                return@Callable false
            }
            val openPromptResponse = response.body()
            if (openPromptResponse != null) {
                if (openPromptResponse.date != date) {
                    Log.e(TAG, "response date " + openPromptResponse.date + " doesn't " +
                            "match current date " + date)
                    return@Callable false
                }
                // Starts the timer, and false keeps the day unconfirmed.
                if (openPromptResponse.openPromptRequired) {
                    startPromptTimer(date)
                    return@Callable false
                }
                return@Callable true
            }
            false
        }).subscribeOn(Schedulers.io())
    }

    /**
     * Each call pushes the throttle status and emits the prompt request again, but a countdown
     * starts only when none is running, so repeated calls don't push its end back. cancelTimer
     * allows a new one.
     */
    private fun startPromptTimer(dateStr: String) {
        throttleRepository.pushThrottleStatus(false, openPromptWindowMinutes,
                ThrottleReason.STATUS_MERCHANT_KIOSK_MANUAL_SET_AT_CAPACITY)
        if (timerSubscription == null) {
            // 120 - 1 = 119 minutes, so timerEvents fires one minute before the 120-minute
            // throttle window ends.
            timerSubscription = Observable.timer(openPromptWindowMinutes - 1.toLong(), TimeUnit.MINUTES)
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer<Long> { timerSubject.onNext(Unit) }, SubscribeErrorLogger)
        }
        showPromptSubject.onNext(dateStr)
    }

    internal inner class OpenPromptCheck(private val dateStr: String) : Function<PlaceAuth, Observable<Pair<Place, Boolean>>> {

        @Throws(Exception::class)
        override fun apply(preData: PlaceAuth): Observable<Pair<Place, Boolean>> {
            val place = preData.place
            // check if the place has special hours on this day
            if (containsSpecialHours(place, dateStr)) { // if yes, we don't need to do more checks
                Log.d(TAG, "Special hours are set today")
                // Special hours count as confirmed for the day, so later checks return early.
                sharedPrefs.openPromptConfirmDate = dateStr
                return Observable.just(Pair<Place, Boolean>(place, false))
            }

            // request holiday cards data from key value store
            Log.d(TAG, "Check holiday card for " + dateStr)
            return experimentsManager
                    .getHolidayCards(place)
                    .map(HolidayCardFilter(place))
        }

        internal inner class HolidayCardFilter(private val place: Place) : Function<Result<List<HolidayCard>>, Pair<Place, Boolean>> {

            @Throws(Exception::class)
            override fun apply(cardsResource: Result<List<HolidayCard>>): Pair<Place, Boolean> {
                // A failed holiday lookup is treated like no holiday and falls through to the
                // service check.
                if (cardsResource.isSuccess) {
                    val holidayCards = if (cardsResource.data != null)
                        cardsResource.data
                    else
                        emptyList<HolidayCard>()
                    if (containsHoliday(holidayCards, dateStr)) {
                        startPromptTimer(dateStr)
                        return Pair(place, false)
                    }
                }
                return Pair(place, true)
            }
        }
    }

    private object SubscribeErrorLogger : Consumer<Throwable> {

        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            Log.e(TAG, "failed to subscribe open prompt timer")
        }
    }

    companion object {
        private val TAG = OpenPromptManager::class.java.name ?: ""
        /**
         * 2 hours gives 120 minutes, used for both the throttle duration and the timer.
         */
        private val openPromptWindowMinutes = TimeUnit.HOURS.toMinutes(2).toInt()

        /**
         * Whether the card list contains a holiday for a specific date
         */
        private fun containsHoliday(holidayCards: List<HolidayCard>, dateStr: String): Boolean {
            // Dates match by exact string equality, so holiday and special-hours dates must use
            // the same format as DateUtils2.getServiceDayString.
            for (holidayCard in holidayCards) {
                if (holidayCard.holidayDate == dateStr) {
                    return true
                }
            }
            return false
        }

        /**
         * Whether the special hours list contains special hour for a specific date
         */
        private fun containsSpecialHours(place: Place, dateStr: String): Boolean {
            for (special in place.getSpecialHoursList()) {
                if (dateStr == special.date) {
                    return true
                }
            }
            return false
        }
    }
}
