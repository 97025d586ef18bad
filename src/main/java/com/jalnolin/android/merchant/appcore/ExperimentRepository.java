/*
 * Fetches the experiment list for a place's coordinates, keeps it in memory for up to 30 minutes,
 * and turns matching experiments into typed feature data. Each of the five get methods goes
 * through loadExperiments. That calls requestExperiments on the io scheduler, turns an empty list
 * into a successful empty result, and moves to the main thread, where a parser picks experiments
 * by id and deserializes their JSON with Gson. A real fetch also stores the text subflow variant
 * and stamps the refresh time in session, and clearCacheTimestamp forces the next call to fetch
 * again. Every parser except the insight sequence one reports the experiment it used to store.
 */
package com.jalnolin.android.merchant.appcore;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalnolin.android.merchant.analytics.AnalyticsTracker;
import com.jalnolin.android.merchant.network.api.ClosedModeApi;
import com.jalnolin.android.merchant.jobs.insights.InsightCardFactory;
import com.jalnolin.android.merchant.jobs.insights2.InsightConfig;
import com.jalnolin.android.merchant.service.model.GenericResponse;
import com.jalnolin.android.merchant.service.model.experiments.Experiment;
import com.jalnolin.android.merchant.service.model.experiments.UberMigrationDetails;
import com.jalnolin.android.merchant.service.model.insights.KioskRoute;
import com.jalnolin.android.merchant.service.model.insights.holidays.HolidayCard;
import com.jalnolin.android.merchant.service.model.insights.newsfeed.NewsFeedItem;
import com.jalnolin.android.merchant.service.model.insights.preptime.PrepTimeCard;
import com.jalnolin.android.merchant.service.model.place.Place;
import com.jalnolin.android.merchant.service.util.Result;
import com.jalnolin.android.merchant.util.AppPreferences;
import com.jalnolin.android.merchant.variant.VariantDao;
import com.jalnolin.android.merchant.variant.VariantEntity;
import com.jalnolin.android.merchant.variant.VariantName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Repository for fetching and caching experiments and parsing the data they carry.
 */
public class ExperimentRepository {

    private static final String TAG = "k";

    private ClosedModeApi api;
    private Gson gson;
    private AnalyticsTracker store;
    /**
     * In-memory copy of the last fetched list, replaced only when a fetch returns a body.
     * isCacheFresh treats an empty list as stale, so a new instance fetches again even if the
     * stored timestamp is recent.
     */
    private List<Experiment> experiments;
    /**
     * Holds the refresh timestamp used for cache expiry and the selected place used to filter
     * announcements.
     */
    private AppPreferences session;
    private VariantDao tracker;

    /** How long to cache experiment data used by this class */
    private static final long CACHE_DURATION_MS = TimeUnit.MINUTES.toMillis(30);

    public ExperimentRepository(ClosedModeApi api, Gson gson, AnalyticsTracker store,
        AppPreferences session, VariantDao tracker) {
        this.api = api;
        this.gson = gson;
        this.store = store;
        this.session = session;
        this.tracker = tracker;
    }

    /**
     * Parses the holiday cards out of the holiday card experiment.
     *
     * @return {@link Observable} emitting the holiday cards as a successful result.
     */
    public Observable<Result<List<HolidayCard>>> getHolidayCards(final Place place) {
        // The result is always a success, so no matching experiment gives an empty list, not an
        // error.
        return loadExperiments(place)
            .map(this::parseHolidayCards)
            .map(Result::success);
    }

    /**
     * Parses the insight card sequence out of the insight sequence experiment.
     *
     * @return the order in which InsightCards should be placed into the Active Jobs UI.
     */
    public Observable<Result<List<InsightConfig>>> getInsightSequence(final Place place) {
        // With no matching experiment this yields InsightCardFactory's default configs rather than
        // an empty list.
        return loadExperiments(place)
            .map(this::parseInsightSequence)
            .map(Result::success);
    }

    public Observable<Result<List<NewsFeedItem>>> getAnnouncements(final Place place) {
        return loadExperiments(place)
                .map(this::parseAnnouncements)
                .map(Result::success);
    }

    /**
     * Parses the prep time card out of the prep time card experiment.
     *
     * @return the prep time card, or an error result if none could be found or parsed.
     */
    public Observable<Result<PrepTimeCard>> getPrepTimeCard(final Place place) {
        // Not wrapped in Result::success, because parsePrepTimeCard already builds its own success
        // or error Result.
        return loadExperiments(place)
                .map(this::parsePrepTimeCard);
    }

    public Observable<Result<UberMigrationDetails>> getUberMigrationDetails(final Place place) {
        // A null from the parser is wrapped as a success. The IllegalArgumentException the parser
        // throws for a null parse escapes map and errors this Observable.
        return loadExperiments(place)
                .map(this::parseUberMigrationDetails)
                .map(Result::success);
    }

    /**
     * Only the first experiment with id merchant_holiday_card, in any case, whose JSON parses is
     * used. A malformed one is logged and the loop goes on to the next entry.
     */
    private List<HolidayCard> parseHolidayCards(Result<List<Experiment>> result) {
        List<HolidayCard> holidayCards = new ArrayList<>();
        for (Experiment experiment : result.getData()) {
            if (null == experiment.getData()) {
                continue;
            }

            if (!"merchant_holiday_card".equalsIgnoreCase(experiment.getId())) {
                continue;
            }

            try {
                Type listType = new TypeToken<List<HolidayCard>>() {}.getType();
                List<HolidayCard> tempCards = gson.fromJson(experiment.getData(), listType);

                if (!shared.common.android.util.collection.CollectionUtils.isEmpty(tempCards)) {
                    for (HolidayCard holidayCard : tempCards) {
                        if (holidayCard != null ) {
                            // Inserting at index 0 reverses the JSON order, so cards [a, b, c]
                            // come out as [c, b, a]. Null entries are dropped.
                            holidayCards.add(0, holidayCard);
                        }
                    }

                }

                // Tracking and the break run only after a successful parse, so a
                // JsonSyntaxException lets a later experiment with the same id be tried.
                store.trackExperiment(experiment.getName(), experiment.getSegment());
                break;
            } catch (JsonSyntaxException exception) {
                Log.e(TAG, "Failed to deserialize", exception);
            }
        }

        return holidayCards;
    }

    private List<InsightConfig> parseInsightSequence(Result<List<Experiment>> result) {
        for (Experiment experiment : result.getData()) {
            // This is a prefix match, and the first such experiment in list order wins. Nothing
            // here catches JsonSyntaxException, so a parse error reaches the stream as an error.
            if (experiment.getId().startsWith("merchant_insight_sequence")) {
                Log.d(TAG, "Evaluating Merchant Insight Sequence Order: " + experiment.getName());

                Type listType = new TypeToken<List<InsightConfig>>() {}.getType();
                final List<InsightConfig> insightConfigList = gson.fromJson(experiment.getData(), listType);
                // Configs that are null, have an unsupported version or have no card type are
                // dropped. If all are dropped the list is empty, and the defaults are not used.
                return filterValid(insightConfigList);
            }
        }
        return InsightCardFactory.getDefaultConfigs();
    }

    private List<InsightConfig> filterValid(List<InsightConfig> insights) {
        List<InsightConfig> validInsights = new ArrayList<>();
        for ( InsightConfig insightConfig : insights) {
            if (isValidInsightConfig(insightConfig)) {
                validInsights.add(insightConfig);
            }
        }
        return validInsights;
    }

    /**
     * Unlike the other parsers this does not stop at the first match. Every experiment whose id
     * starts with merchant_announcements adds its items and is tracked, and a JsonSyntaxException
     * skips only that experiment.
     */
    private List<NewsFeedItem> parseAnnouncements(Result<List<Experiment>> result) {
        List<NewsFeedItem> validResults = new ArrayList<>();

        for (Experiment experiment : result.getData()) {
            if (experiment.getId() == null || experiment.getData() == null) {
                continue;
            }

            try {
                if (experiment.getId().startsWith("merchant_announcements")) {
                    Log.d(TAG, "Evaluating Announcement Experiment: " + experiment.getName());
                    validResults.addAll(parseAnnouncementItems(experiment));
                    // Tracked even when parseAnnouncementItems returned an empty list.
                    store.trackExperiment(experiment.getName(), experiment.getSegment());
                }
            } catch (JsonSyntaxException exception) {
                Log.e(TAG, "Failed to deserialize", exception);
            }
        }

        return validResults;
    }

    private Result<PrepTimeCard> parsePrepTimeCard(Result<List<Experiment>> result) {
        // An error status or null data gives "No Experiments Available", which is kept apart from
        // the "Not Found" case below.
        if (result.getStatus() == Result.Status.ERROR || result.getData() == null) {
            return Result.error(new IllegalStateException("No Experiments Available"), null);
        }
        Result<PrepTimeCard> prepTimeCardResult = Result.error(new IllegalArgumentException("Not Found"), null);
        for (Experiment experiment : result.getData()) {
            if (null == experiment.getData()) {
                continue;
            }

            if (!"merchant_prep_time_card".equalsIgnoreCase(experiment.getId())) {
                continue;
            }

            try {
                Type listType = new TypeToken<PrepTimeCard>() {}.getType();
                PrepTimeCard prepTimeCard = gson.fromJson(experiment.getData(), listType);
                if (prepTimeCard != null) {
                    // Each parsed card starts in the DEFAULT view state.
                    prepTimeCard.setState(PrepTimeCard.ViewState.DEFAULT);
                    prepTimeCardResult = Result.success(prepTimeCard);
                    store.trackExperiment(experiment.getName(), experiment.getSegment());
                }
                // The loop ends at the first matching experiment that parses, even if Gson gave
                // null, which keeps the "Not Found" result.
                break;
            } catch (JsonSyntaxException exception) {
                Log.e(TAG, "Failed to deserialize", exception);
                // The parse exception becomes the result, but the loop keeps going, and a later
                // match that parses replaces it.
                prepTimeCardResult = Result.error(exception, null);
            }
        }

        Log.d(TAG, "Evaluated Prep Time Card resource: " + prepTimeCardResult);
        return prepTimeCardResult;
    }

    private UberMigrationDetails parseUberMigrationDetails(Result<List<Experiment>> result) {
        UberMigrationDetails uberMigration = null;
        for (Experiment experiment : result.getData()) {
            if (experiment.getId() == null || experiment.getData() == null) {
                continue;
            }

            try {
                if ("merchant_uber_migration_details".equalsIgnoreCase(experiment.getId())) {
                    Log.d(TAG, "Evaluating Uber Migration Experiment: " + experiment.getName());

                    Type type = new TypeToken<UberMigrationDetails>() {}.getType();
                    uberMigration = gson.fromJson(experiment.getData(), type);

                    if (uberMigration != null) {
                        store.trackExperiment(experiment.getName(), experiment.getSegment());
                        break;
                    }

                    // When Gson yields null this throws. It is not a JsonSyntaxException, so it
                    // leaves the method.
                    throw new IllegalArgumentException("Uber Experiment Not Found");
                }
            } catch (JsonSyntaxException exception) {
                Log.e(TAG, "Failed to deserialize", exception);
            }
        }

        return uberMigration;
    }

    /**
     * Observable that centralizes management of Experiment data and Cache Management.
     *
     * @return the list of currently applied experiments.
     */
    private Observable<Result<List<Experiment>>> loadExperiments(Place place) {
        // place must be non-null. The parsing maps the get methods chain after this run on the
        // main thread, while the fetch itself stays on io.
        return requestExperiments(place.getLatitude(), place.getLongitude())
                .map(experiments -> {
                    if (shared.common.android.util.collection.CollectionUtils.isEmpty(experiments)) {
                        return Result.<List<Experiment>>success(new ArrayList<>());
                    }
                    return Result.success(experiments);
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Check to determine if currently cached experiment data can still be used.
     *
     * @return true if cached data is non-empty and has not expired, false otherwise.
     */
    private boolean isCacheFresh() {
        // The cache is fresh only if the list is non-empty and the last refresh was under 30
        // minutes ago: 29 minutes counts as fresh, 31 as stale. After clearCacheTimestamp the
        // stored 0 makes the difference the whole current epoch time, so it is stale.
        return System.currentTimeMillis() - session.getLastExperimentRefreshTs() < CACHE_DURATION_MS &&
                !shared.common.android.util.collection.CollectionUtils.isEmpty(experiments);
    }

    private static boolean isValidInsightConfig(InsightConfig insightConfig) {
        return insightConfig != null && insightConfig.isVersionSupported() && insightConfig.getCardType() != null;
    }

    private static boolean isValidAnnouncement(String experimentId, NewsFeedItem newsFeedItem) {
        // All conditions must hold: a non-empty headline and body, a supported type, the exact id
        // merchant_announcements and valid button info.
        return newsFeedItem != null
                && !TextUtils.isEmpty(newsFeedItem.getHeadline())
                && newsFeedItem.isNewsFeedTypeSupported()
                && "merchant_announcements".equals(experimentId)
                && !TextUtils.isEmpty(newsFeedItem.getBodyText())
                && newsFeedItem.isButtonInfoValid();
    }

    private void applyExperiments(List<Experiment> experiments) {
        // Runs on the io thread inside requestExperiments, only after a fetch returns a body and
        // before the timestamp is stamped.
        applyTextSubflow(experiments);
    }

    /**
     * Checks whether the text subflow experiment assigns segment A, tracks the experiment and
     * stores the outcome as a variant.
     * @param experiments - from the experiments endpoint, we will parse it for any data we find related to Text Subflow
     */
    private void applyTextSubflow(List<Experiment> experiments) {
        boolean hasTextForJalnolin = false;
        for( Experiment experiment : experiments) {
            // The first experiment with this id prefix decides. A segment starting with "A", such
            // as "A1", enables it, while "B" does not.
            if (experiment.getId().startsWith("merchant_order_ready_jalnolin_text_subflow")) {
                hasTextForJalnolin = experiment.getSegment().startsWith("A");
                store.trackExperiment(experiment.getName(), experiment.getSegment());
                break;
            }
        }
        // Written on every applied fetch, so a fetch without this experiment resets the variant to
        // false.
        tracker.updateVariant(new VariantEntity(VariantName.VARIANT_MERCHANT_JALNOLIN_TEXT_SUBFLOW, hasTextForJalnolin, "", null));
    }

    /**
     * Throws JsonSyntaxException to parseAnnouncements. If any supported item fails
     * isValidAnnouncement the whole list is discarded. Otherwise, for a legacy or null selected
     * place, items routing to CATALOG or PROMOTIONS are dropped.
     */
    private Collection<? extends NewsFeedItem> parseAnnouncementItems(Experiment experiment) throws JsonSyntaxException {

        boolean validConfigs = true;
        Type listType = new TypeToken<List<NewsFeedItem>>() {}.getType();
        final List<NewsFeedItem> newsFeedItems = gson.fromJson(experiment.getData(), listType);
        if (shared.common.android.util.collection.CollectionUtils.isEmpty(newsFeedItems)) {
            return new ArrayList<>();
        }

        final List<NewsFeedItem> validNewsFeedItems = new ArrayList<>();
        for (NewsFeedItem newsFeedItem : newsFeedItems) {
            // Items with an unsupported version are skipped without making the experiment invalid.
            if (!newsFeedItem.isSupportedVersion()) {
                continue;
            }
            // The id passed is the constant itself, so the id check in isValidAnnouncement always
            // passes here.
            if (isValidAnnouncement("merchant_announcements", newsFeedItem)) {
                // Metadata is added to the experiment as each item passes. Items accepted before
                // an invalid one have already added their attributes, even though the list is then
                // discarded.
                experiment.addExperimentAttributes(newsFeedItem.getMetadata());
                validNewsFeedItems.add(newsFeedItem);
            } else {
                validConfigs = false;
                break;
            }
        }

        if (!validConfigs) {
            // If any item is invalid, the whole experiment is invalid and no cards are shown.
            return new ArrayList<>();
        }

        Place selectedPlace = session.getSelectedPlace();
        // A null selected place is handled like a legacy place and gets the route filter.
        if (selectedPlace != null && !selectedPlace.isLegacyPlace()) {
            // Cards are only filtered for merchants on legacy places.
            return Collections.unmodifiableList(validNewsFeedItems);
        }

        List<NewsFeedItem> acceptableNewsFeedItems = new ArrayList<>();
        for (NewsFeedItem item : validNewsFeedItems) {
            KioskRoute kioskRoute = item.getButtonInfo().getKioskRoute();
            // Filter out Catalog or Promotion actions invalid for Legacy Merchants.
            if (KioskRoute.CATALOG.equals(kioskRoute) || KioskRoute.PROMOTIONS.equals(kioskRoute)) {
                continue;
            }
            acceptableNewsFeedItems.add(item);
        }
        return Collections.unmodifiableList(acceptableNewsFeedItems);
    }

    /**
     * Clear existing cache of experiment data.
     */
    public void clearCacheTimestamp() {
        // Makes the next request fetch again. The in-memory list stays and is returned if that
        // fetch yields no body.
        session.setLastExperimentRefreshTs(0);
    }

    /**
     * Both the cache check and the network call happen when subscribed, on the io scheduler. A
     * fresh cache returns the stored list with no request.
     */
    public Observable<List<Experiment>> requestExperiments(double latitude, double longitude) {
        return Observable
                .fromCallable(() -> {
                    if (!isCacheFresh()) {
                        // Blocking call, which is why this runs inside fromCallable on
                        // Schedulers.io.
                        GenericResponse response = api.getExperiments(latitude, longitude).body();
                        if (response != null) {
                            //noinspection unchecked
                            experiments = (List<Experiment>) response.payload;
                            applyExperiments(experiments);
                            // Stamped only after a body arrives, so a missing body leaves the
                            // cache stale and the next call tries again.
                            session.setLastExperimentRefreshTs(System.currentTimeMillis());
                        }
                    }
                    return experiments;
                })
                .subscribeOn(Schedulers.io());
    }
}
