/*
 * Builds the ordered list of insight cards for the screen and handles two user actions: creating
 * holiday special hours and requesting a food fight pickup. requestInsights loads the auth header
 * and place, fetches the card sequence config (falling back to the default configs on error), and
 * hands an InsightsRequest to fetchInsights. fetchInsights starts one request per configured card
 * type and zips the results into buildInsightCards, which walks the same config order to place
 * each card. Results reach observers only through the MutableLiveData fields, always via
 * postValue, so the callbacks may run off the main thread. The holiday card chosen by the UI is
 * kept as shared state for getHolidayCard and hasNoRegularHours.
 */
package com.jalnolin.android.merchant.jobs.insights;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.jalnolin.android.merchant.MerchantApplication;
import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.base.models.foodfight.WeightOption;
import com.jalnolin.android.merchant.base.models.hours.BaseHoursWrapper;
import com.jalnolin.android.merchant.base.models.hours.SpecialHoursWrapper;
import com.jalnolin.android.merchant.base.models.preptime.PrepTimeDetails;
import com.jalnolin.android.merchant.foodfight.FoodFightDetails;
import com.jalnolin.android.merchant.foodfight.FoodFightRepository;
import com.jalnolin.android.merchant.jobs.insights2.InsightCard;
import com.jalnolin.android.merchant.jobs.insights2.InsightConfig;
import com.jalnolin.android.merchant.jobs.foodfight.FoodFightInsight;
import com.jalnolin.android.merchant.jobs.cards.foodfight.FoodFightAnalyticsEvent;
import com.jalnolin.android.merchant.variant.VariantStore;
import com.jalnolin.android.merchant.appcore.ExperimentRepository;
import com.jalnolin.android.merchant.network.api.AuthRepository;
import com.jalnolin.android.merchant.network2.ApiHelper;
import com.jalnolin.android.merchant.network2.PlaceAuth;
import com.jalnolin.android.merchant.network2.ResponseObserver;
import com.jalnolin.android.merchant.service.model.error.NetworkError;
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException;
import com.jalnolin.android.merchant.service.model.exception.RetryAuthException;
import com.jalnolin.android.merchant.service.model.insights.FoodFightCardInfo;
import com.jalnolin.android.merchant.service.model.insights.KioskRoute;
import com.jalnolin.android.merchant.service.model.insights.holidays.HolidayCard;
import com.jalnolin.android.merchant.service.model.insights.metrics.InsightsResponse;
import com.jalnolin.android.merchant.service.model.insights.newsfeed.NewsFeedItem;
import com.jalnolin.android.merchant.service.model.insights.newsfeed.NewsFeedType;
import com.jalnolin.android.merchant.service.model.insights.preptime.PrepTimeCard;
import com.jalnolin.android.merchant.service.model.place.Place;
import com.jalnolin.android.merchant.service.util.ApiErrors;
import com.jalnolin.android.merchant.service.util.Result;
import com.jalnolin.android.merchant.storehours.StoreHoursManager;
import com.jalnolin.android.merchant.storesettings.injection.PrepTimeRepository;
import com.jalnolin.android.merchant.sync.PlaceRepository;
import com.jalnolin.android.merchant.util.AppPreferences;
import com.jalnolin.android.merchant.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class InsightsViewModel extends AndroidViewModel {

    private static final String TAG = "p0";

    /**
     * Card chosen through setHolidayCard; stays null until then, and hasNoRegularHours returns
     * false in that case.
     */
    private HolidayCard holidayCard;

    /**
     * Outcome of createSpecialHours; both success and error carry the holiday date string passed
     * to onHoursUpdated.
     */
    public MutableLiveData<Result<String>> updateResult = new MutableLiveData<>();
    /**
     * Posted only with a non-empty card list; an empty result posts a toast instead, so observers
     * keep their previous list.
     */
    MutableLiveData<List<InsightCard>> insightsCards = new MutableLiveData<>();
    MutableLiveData<String> toastMessage = new MutableLiveData<>();
    /**
     * Result of loadFoodFight; on error it still carries the original card info, wrapped with
     * empty details.
     */
    MutableLiveData<Result<FoodFightInsight>> foodFightResult = new MutableLiveData<>();

    /**
     * These package-private fields are filled by InsightsViewModelInjector through the inject call
     * in the constructor, and every method below depends on them being set.
     */
    AuthRepository sessionStore;
    PlaceRepository syncManager;
    AnalyticsTracker navigator;
    ExperimentRepository insightsRepository;
    FoodFightRepository foodFightRepository;

    InsightsRepository insightsDataSource;
    PrepTimeRepository prepTimeSettings;
    AppPreferences insightsPrefs;
    StoreHoursManager storeHoursRepository;


    /**
     * Counts auth loads within one requestInsights call; buildInsightCards uses it to decide
     * whether an auth error is rethrown for a retry.
     */
    private int retryCount = 0;

    public InsightsViewModel(Application application) {
        super(application);
        ((MerchantApplication) application).getAppComponent().inject(this);
    }

    private void addFoodFightCard(List<InsightCard> cards, FoodFightInsight foodFight, Place place) {
        // The card is added only when the factory returns one with data, so an unusable food fight
        // result leaves no slot rather than an empty card.
        InsightCard foodFightCard = InsightCardFactory.buildFoodFight(foodFight, place);
        if (foodFightCard != null && foodFightCard.getData() != null) {
            cards.add(foodFightCard);
        }
    }

    private boolean isPrepTimeRequired() {
        // With no cached details this returns false, and fetchPrepTimeCard then skips the network
        // call.
        PrepTimeDetails prepTimeDetails = prepTimeSettings.getCachedDetails();
        return prepTimeDetails != null && prepTimeDetails.getPrepTimeRequired();
    }

    /**
     * Single place where updateResult is posted, for both success and failure of the special-hours
     * flow.
     */
    private void onHoursUpdated(String uuid, boolean success, NetworkError error) {
        Log.i(TAG, "Hours update for " + uuid + " success: " + success);
        if (success) {
            updateResult.postValue(Result.success(uuid));
        } else {
            // A null error is swapped for a default one so the posted exception always has a
            // message and code.
            if (error == null) {
                error = NetworkError.defaultError("Unknown error while updating hours for " + uuid);
            }
            updateResult.postValue(Result.error(new MerchantApiException(error.getMessage(), error.getCode()), uuid));
        }
    }

    private void postToast(String message) {
        toastMessage.postValue(message);
    }

    /**
     * Runs after special hours are created: reloads the place, then rebuilds the insight cards so
     * holiday cards pick up the new hours.
     */
    private void refreshPlace(final String uuid) {
        syncManager.getPlace(false).subscribe(new ResponseObserver<Result<Place>>() {
            @Override
            public void onNetworkError(NetworkError error) {
                onHoursUpdated(uuid, false, error);
            }

            @Override
            public void onSuccess(Result<Place> placeResult) {
                if (placeResult.isSuccess()) {
                    // Cards are re-requested before success is posted; false keeps the caches,
                    // unlike a forced refresh.
                    requestInsights(false);
                    onHoursUpdated(uuid, true, null);
                } else {
                    // A failed place result goes through the same error path as a network failure,
                    // so the UI sees a single kind of error.
                    onNetworkError(NetworkError.defaultError("Place update failed"));
                }
            }
        });
    }

    private void addPrepTimeCard(List<InsightCard> cards, PrepTimeCard prepTimeCard) {
        InsightCard cardItem = InsightCardFactory.buildPrepTimeCard(prepTimeCard);
        if (cardItem != null && cardItem.getData() != null) {
            cards.add(cardItem);
        }
    }

    /**
     * Called once per zip emission with one result per source; cards are added in config order,
     * and a source that failed or was never requested simply adds no card, except key stats.
     */
    private List<InsightCard> buildInsightCards(Result<List<InsightConfig>> cardsResource,
                                                Result<InsightsResponse> insightsMetrics,
                                                Result<InsightsResponse> closingReport,
                                                Result<List<NewsFeedItem>> announcementCards,
                                                Result<List<HolidayCard>> holidayCards,
                                                Result<FoodFightInsight> foodFightInfo,
                                                Result<PrepTimeCard> prepTimeCardResult,
                                                Place place) throws Exception

    {

        // Only key stats, closing report and announcement results are checked for errors here.
        Exception error = ApiErrors.getFirstError(insightsMetrics, closingReport, announcementCards);
        // On the first attempt retryCount is 1, so a RetryAuthException is rethrown for retryWhen;
        // if the chain is resubscribed, retryCount reaches 2 and the cards are built from whatever
        // succeeded.
        if (error instanceof RetryAuthException && retryCount < 2) {
            throw error;
        }

        List<InsightCard> insightCards = new ArrayList<>();

        // Uses the same fallback as fetchInsights, so the cards built match the requests that were
        // actually made.
        for (InsightConfig config : cardsResource.getStatus() == Result.Status.SUCCESS
                ? cardsResource.getData() : InsightCardFactory.getDefaultConfigs()) {
            if (config.getCardType() == InsightCard.CardType.KEY_STATS) {
                if (insightsMetrics.getStatus() == Result.Status.SUCCESS) {
                    addKeyStatsCard(insightsMetrics, insightCards, config);
                } else {
                    // A failed key stats request still keeps its slot with a pinned placeholder
                    // card.
                    insightCards.add(InsightCard.createPinned(InsightCard.CardType.KEY_STATS));
                }
            } else if (config.getCardType() == InsightCard.CardType.ANNOUNCEMENT) {
                if (announcementCards.getStatus() == Result.Status.SUCCESS && announcementCards.getData() != null) {
                    insightCards.addAll(buildAnnouncementCards(announcementCards.getData(), place));
                }
            } else if (config.getCardType() == InsightCard.CardType.STORE_HOURS) {
                // Store hours need no fetched data and are added for every config of this type,
                // with the tab from the config.
                InsightCard storeHoursCard = InsightCardFactory.buildStoreHours(place);
                storeHoursCard.setPosition(config.getDefaultTab());
                insightCards.add(storeHoursCard);
            } else if (config.getCardType() == InsightCard.CardType.CLOSING_REPORT) {
                // The closing report needs the place for its currency code, so it is skipped when
                // the place is null.
                if (closingReport.getStatus() == Result.Status.SUCCESS && place != null) {
                    addClosingReportCard(closingReport, insightCards, config, place.getPlaceCurrencyCode());
                }
            } else if (config.getCardType() == InsightCard.CardType.FOOD_FIGHT) {
                if (foodFightInfo.getStatus() == Result.Status.SUCCESS && foodFightInfo.getData() != null
                        && place != null) {
                    addFoodFightCard(insightCards, foodFightInfo.getData(), place);
                }
            }
            if (config.getCardType() == InsightCard.CardType.HOLIDAY_CARD) {
                if (holidayCards.getStatus() == Result.Status.SUCCESS && holidayCards.getData() != null && place != null) {
                    insightCards.addAll(buildHolidayCards(holidayCards.getData(), place));
                }
            }
            if (config.getCardType() == InsightCard.CardType.SET_PREP_TIME) {
                if (prepTimeCardResult.getStatus() == Result.Status.SUCCESS && prepTimeCardResult.getData() != null && place != null) {
                    PrepTimeCard card = prepTimeCardResult.getData();
                    PrepTimeDetails prepTimeCachedDetails = prepTimeSettings.getCachedDetails();
                    // A cached default prep time overrides the value delivered with the card, so
                    // the card shows the current setting.
                    if(prepTimeCachedDetails != null && prepTimeCachedDetails.getDefaultPrepTimeMins() != null){
                        Log.d(TAG, "Current prep time details: " + prepTimeCachedDetails.toString());
                        card.setPrepTimeValue(prepTimeCachedDetails.getDefaultPrepTimeMins());
                    }
                    addPrepTimeCard(insightCards, card);
                }
            }
        }

        // Read-only result, so observers of insightsCards cannot change the shared list.
        return Collections.unmodifiableList(insightCards);
    }

    /**
     * Every source starts as an already-failed Observable, so the zip below always has all seven
     * inputs. Only the types listed in the config are really requested. If the config fetch
     * failed, every type is requested.
     */
    private Observable<List<InsightCard>> fetchInsights(InsightsRequest request) {
        List<InsightConfig> cardTypes = request.cardsResource.getData();

        if (request.cardsResource.getStatus() != Result.Status.SUCCESS) {
            cardTypes = InsightCardFactory.getDefaultConfigs();
        }

        Place place = request.getPlace();
        Observable<Result<InsightsResponse>> keyStatsRequest = Observable.just(Result.error(new Exception("Key stats not fetched"), null));
        Observable<Result<InsightsResponse>> closingReportRequest = Observable.just(Result.error(new Exception("Closing report not fetched"), null));
        Observable<Result<List<NewsFeedItem>>> announcementsRequest = Observable.just(Result.error(new Exception("Announcement cards not present"), null));
        Observable<Result<List<HolidayCard>>> holidayRequest = Observable.just(Result.error(new Exception("Holiday cards not present"), null));
        Observable<Result<FoodFightInsight>> foodFightRequest = Observable.just(Result.error(new Exception("Food Fight not eligible"), null));
        Observable<Result<PrepTimeCard>> prepTimeCardRequest = Observable.just(Result.error(new Exception("Prep Time Card Not Required"), null));


        // If the config lists a type twice, the later entry replaces the earlier observable, so
        // each type is requested at most once.
        for (InsightConfig config : cardTypes) {
            if (config.getCardType() == InsightCard.CardType.KEY_STATS) {
                keyStatsRequest = ApiHelper.unwrapResponse(insightsDataSource.fetchKeyStats(request.getAuthHeader(), place.uuid));
            } else if (config.getCardType() == InsightCard.CardType.CLOSING_REPORT) {
                closingReportRequest = ApiHelper.unwrapResponse(insightsDataSource.fetchClosingReport(request.getAuthHeader(), place.uuid));
            } else if (config.getCardType() == InsightCard.CardType.ANNOUNCEMENT) {
                announcementsRequest = ApiHelper.unwrapResponse(insightsRepository.getAnnouncements(place));
            } else if (config.getCardType() == InsightCard.CardType.HOLIDAY_CARD) {
                holidayRequest = ApiHelper.unwrapResponse(insightsRepository.getHolidayCards(place));
            } else if (config.getCardType() == InsightCard.CardType.FOOD_FIGHT) {
                // Two steps: base details first, then card info; an ineligible place or a failed
                // card info throws, which ends this stream with an error.
                foodFightRequest = ApiHelper.unwrapResponse(foodFightRepository.fetchFoodFightDetails(place.uuid, false, false).flatMap(foodFightDetails -> {
                    if (!foodFightDetails.isEligible()) {
                        throw new Exception("Food Fight not eligible");
                    } else {
                        // Get base details first, then card info.
                        return foodFightRepository.fetchFoodFightCardInfo().map(cardInfo -> {
                            if (!cardInfo.isSuccess()) {
                                throw new Exception("Food Fight not eligible");
                            } else {
                                return Result.success(new FoodFightInsight(foodFightDetails, cardInfo.getData()));
                            }
                        });

                    }
                }));
            } else if (config.getCardType() == InsightCard.CardType.SET_PREP_TIME) {
                // The prep time card is requested when the end timestamp is negative or not yet
                // reached; e.g. end 1000 with now 999 requests it, while now 1001 keeps the
                // default failed result.
                long prepTimeEndTimestamp = insightsPrefs.getPrepTimeCardDisplayEndTs();
                long now = System.currentTimeMillis();
                if (prepTimeEndTimestamp < 0 || now <= prepTimeEndTimestamp) {
                    prepTimeCardRequest = ApiHelper.unwrapResponse(fetchPrepTimeCard(place));
                }
            }
        }

        // Every input emits exactly one item, so the zip emits one card list; the place is passed
        // along so buildInsightCards sees the same place the requests used.
        return Observable.zip(
            Observable.just(request.cardsResource),
            keyStatsRequest,
            closingReportRequest,
            announcementsRequest,
            holidayRequest,
            foodFightRequest,
            prepTimeCardRequest,
            Observable.just(request.getPlace()),
            (
                Result<List<InsightConfig>> cardsResource,
                Result<InsightsResponse> insightsMetrics,
                Result<InsightsResponse> closingReport,
                Result<List<NewsFeedItem>> announcementCards,
                Result<List<HolidayCard>> holidayCards,
                Result<FoodFightInsight> foodFightInfo,
                Result<PrepTimeCard> prepTimeCardResult,
                Place newPlace) -> buildInsightCards(cardsResource, insightsMetrics, closingReport, announcementCards, holidayCards,
                foodFightInfo, prepTimeCardResult, newPlace)
        );
    }

    private void addClosingReportCard(Result<InsightsResponse> closingReport, List<InsightCard> insightCards, InsightConfig config, String placeCurrencyCode) {
        // getData is read without a null check; callers only get here after a SUCCESS status.
        InsightCard reportCard = InsightCardFactory.buildClosingReport(closingReport.getData().getMetrics(), placeCurrencyCode);
        if (reportCard != null && reportCard.getData() != null) {
            reportCard.setPosition(config.getDefaultTab());
            insightCards.add(reportCard);
        } else {
            // When the factory yields no usable card, a pinned placeholder keeps the closing
            // report slot.
            insightCards.add(InsightCard.createPinned(InsightCard.CardType.CLOSING_REPORT));
        }
    }

    private void addKeyStatsCard(Result<InsightsResponse> insightsMetrics, List<InsightCard> insightCards, InsightConfig config) {
        // Same pattern as the closing report: a card with data gets the config's tab, otherwise a
        // pinned placeholder is added.
        InsightCard statsCard = InsightCardFactory.buildKeyStatsCard(insightsMetrics.getData().getMetrics());
        if (statsCard.getData() != null) {
            statsCard.setPosition(config.getDefaultTab());
            insightCards.add(statsCard);
        } else {
            insightCards.add(InsightCard.createPinned(InsightCard.CardType.KEY_STATS));
        }
    }

    private List<InsightCard> buildAnnouncementCards(List<NewsFeedItem> cards, Place place) {
        List<InsightCard> insightCards = new ArrayList<>(cards.size());
        for (NewsFeedItem card : cards) {
            // An item is kept only if it is an announcement, its button route is allowed under the
            // restrictions for the current auto-confirm variant, and, for the migration route, the
            // place has a login with an email; items without button info pass both route checks.
            if (card.getNewsFeedType() == NewsFeedType.ANNOUNCEMENT
                    && (card.getButtonInfo() == null || card.getButtonInfo().getKioskRoute()
                        .isKioskRouteSupported(KioskRoute.getKioskRouteRestrictions(VariantStore.allowsAutoConfirm())))
                    && (card.getButtonInfo() == null || card.getButtonInfo().getKioskRoute() != KioskRoute.UBER_MIGRATION
                         || (place.getUberEatsLoginInfo() != null && place.getUberEatsLoginInfo().getEmail() != null)
                    ))
            {
                InsightCard insightCard = InsightCardFactory.buildAnnouncement(card);
                // Items the factory cannot turn into a card are dropped rather than added as null.
                if (insightCard != null) {
                    insightCards.add(insightCard);
                }
            }
        }
        return insightCards;
    }

    private Observable<Result<PrepTimeCard>> fetchPrepTimeCard(Place place) {
        // Returns the same already-failed shape that fetchInsights starts with, so
        // buildInsightCards treats "not required" the same as "not requested".
        if (isPrepTimeRequired()) {
            return insightsRepository.getPrepTimeCard(place);
        } else {
            return Observable.just(Result.error(new Exception("Prep Time Card Not Required"), null));
        }
    }

    private List<InsightCard> buildHolidayCards(List<HolidayCard> cards, Place place) {
        List<InsightCard> insightCards = new ArrayList<>(cards.size());
        for (HolidayCard card : cards) {
            Date holidayDate = card.getDate();
            // A holiday is kept if it has a date, its country matches the merchant country
            // ignoring case, and the end of that day is still in the future, so today's holiday
            // still shows.
            if (holidayDate != null
                    && card.getCountryCode().equalsIgnoreCase(place.getMerchantCountry())
                    && System.currentTimeMillis() < DateTimeUtils.getEndOfDay(holidayDate).getTime()) {
                // The card is changed in place: it gets the regular hours for the holiday's
                // weekday and any special hours already set for that date.
                card.setRegularHours(place.findRegularHoursByDay(DateTimeUtils.getDayOfWeekNumber(holidayDate)));
                card.setSpecialHours(place.findSpecialHourByDate(card.getHolidayDate()));
                insightCards.add(InsightCardFactory.buildHolidayCard(card));
            }
        }
        return insightCards;
    }

    public HolidayCard getHolidayCard() {
        return holidayCard;
    }

    public boolean hasNoRegularHours() {
        if (holidayCard == null) {
            return false;
        }

        // True when the selected holiday has no regular hours object or no segments in it, meaning
        // the store is normally closed that weekday.
        final BaseHoursWrapper regularHours = holidayCard.getRegularHours();
        return regularHours == null || shared.common.android.util.collection.CollectionUtils.isEmpty(regularHours.getHoursSegmentList());
    }

    void setHolidayCard(HolidayCard holidayCard) {
        this.holidayCard = holidayCard;
    }

    /**
     * Loads auth and place, records the chosen weight on the analytics builder, then requests the
     * pickup; work runs on the io scheduler and results come back on the main thread.
     */
    void loadFoodFight(WeightOption option, FoodFightCardInfo cardInfo, FoodFightAnalyticsEvent.Builder builder) {
        Observable<FoodFightDetails> dataSourceSingle = PlaceAuth.Companion.load(sessionStore, syncManager)
                .toObservable()
                .flatMap(placeResult -> {
                    builder.setWeight(option);
                    return foodFightRepository.requestFoodFight(placeResult.getPlace().uuid, option);
                });
        dataSourceSingle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<FoodFightDetails>() {
            @Override
            public void onNetworkError(NetworkError error) {
                // The failure code and message are recorded on the event before it is tracked, and
                // the posted error still carries the card info so the card can be shown again.
                builder.setFailure(error.getCode(), error.getMessage());
                navigator.trackFoodFightRequestPickupError(builder.build());
                Log.e(TAG, "error " + error.toString());
                foodFightResult.postValue(
                        Result.error(new MerchantApiException(
                                error.getMessage(),
                                error.getCode()), new FoodFightInsight(new FoodFightDetails(), cardInfo)
                ));
            }

            @Override
            public void onSuccess(FoodFightDetails foodFightDetails) {
                // Only the first job's uuid is recorded, and only when the job list is not empty.
                if (!shared.common.android.util.collection.CollectionUtils.isEmpty(foodFightDetails.getJobs())) {
                    builder.setJobUuid(foodFightDetails.getJobs().get(0).uuid);
                }
                navigator.trackFoodFightRequestPickupTapped(builder.build());

                Log.d(TAG, "Jobs: " + (foodFightDetails.getJobs() == null ? 0 : foodFightDetails.getJobs().size()));
                foodFightResult.postValue(Result.success(new FoodFightInsight(foodFightDetails, cardInfo)));
            }
        });
    }

    /**
     * Creates special hours on the current place; a true result leads to refreshPlace, which posts
     * the outcome after the place reload.
     */
    public void createSpecialHours(SpecialHoursWrapper specialHours) {
        final String holidayDate = specialHours.getDate();
        Log.d(TAG, "Creating special hours for " + holidayDate);
        PlaceAuth.Companion.load(sessionStore, syncManager)
                .toObservable()
                .flatMap(placeResult -> storeHoursRepository.createSpecialHours(placeResult.getPlace(), specialHours))
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNetworkError(NetworkError error) {
                        onHoursUpdated(holidayDate, false, error);
                    }

                    @Override
                    public void onSuccess(Boolean created) {
                        if (created) {
                            refreshPlace(holidayDate);
                        } else {
                            // A false result from the server is reported as a failure with an
                            // empty message.
                            onHoursUpdated(holidayDate, false, NetworkError.defaultError(""));
                        }
                    }
                });
    }

    public void requestInsights(boolean forceRefresh) {
        Log.d(TAG, "Requesting Insights");
        // A forced refresh clears both refresh timestamps and the place and data caches, so the
        // next loads go to the network.
        if (forceRefresh) {
            // Force request fresh place and cards
            insightsPrefs.setLastPlaceRefreshTs(-1L);
            insightsPrefs.setLastExperimentRefreshTs(-1L);
            syncManager.invalidatePlace();
            insightsDataSource.clearCache();
        }

        // Reset per call; the map below increments it each time the chain is subscribed, including
        // retries.
        retryCount = 0;
        PlaceAuth.Companion.load(sessionStore, syncManager)
                .toObservable()
                .map(authResult -> {
                    retryCount++;
                    return authResult;
                })
                .map(InsightsRequest::new)
                .flatMap(request -> insightsRepository.getInsightSequence(request.getPlace())
                        .onErrorReturn(error ->
                                Result.success(InsightCardFactory.getDefaultConfigs())
                        )
                        .map(new PrepTimeUpdateFunction(request))
                )
                .flatMap(request -> fetchInsights((InsightsRequest) request))
                .retryWhen(AuthRepository.retryOnAuthFailure(insightsPrefs))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<List<InsightCard>>() {

            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "fetch Insights error: " + error.getMessage(), error);
                postToast(error.getMessage());
            }

            @Override
            public void onSuccess(List<InsightCard> insightCards) {
                if (shared.common.android.util.collection.CollectionUtils.isEmpty(insightCards)) {
                    postToast("No Insight items");
                } else {
                    insightsCards.postValue(insightCards);
                }
            }
        });
    }


    /**
     * Stores the fetched card sequence on the request, where fetchInsights reads it.
     */
    @SuppressWarnings("unchecked")
    static void applyResult(InsightsRequest request, Result cardsResource) {
        request.cardsResource = cardsResource;
    }

    /**
     * The auth header and place, plus the card sequence result, which is filled in after the
     * sequence fetch and read by fetchInsights.
     */
    static class InsightsRequest extends PlaceAuth {
        Result<List<InsightConfig>> cardsResource;

        InsightsRequest(String authHeader, Place place) {
            super(authHeader, place);
        }

        InsightsRequest(PlaceAuth auth) {
            this(auth.getAuthHeader(), auth.getPlace());
        }
    }
}
