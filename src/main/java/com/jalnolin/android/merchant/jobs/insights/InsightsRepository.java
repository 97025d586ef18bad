/*
 * Loads closing-report and key-stats metrics as Observables of Result<InsightsResponse>. Each
 * fetch tries three sources in order. First comes bundled mock JSON when the preference asks for
 * mock insights. Next is an in-memory cache for that report, holding an expiry two hours after its
 * last successful network load. Last is a deferred network call that fills that cache on success.
 * Non-successful HTTP responses become error Results, and clearCache drops both caches.
 */
package com.jalnolin.android.merchant.jobs.insights;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.base.models.metrics.Metric;
import com.jalnolin.android.merchant.network.api.MetricsRepository;
import com.jalnolin.android.merchant.service.model.insights.metrics.InsightsResponse;
import com.jalnolin.android.merchant.service.util.ApiErrors;
import com.jalnolin.android.merchant.service.util.Result;
import com.jalnolin.android.merchant.util.AppPreferences;
import com.jalnolin.android.merchant.util.AppUtils;

import shared.common.android.core.resources.RawResourceReader;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class InsightsRepository {
    private static final String TAG = "n0";
    /**
     * Two hours, or 7,200,000 ms, added to the fetch time to give a cache entry's expiry.
     */
    private static final long CACHE_TTL_MS = TimeUnit.HOURS.toMillis(2l);

    private final MetricsRepository insightsService;
    private final Context context;
    private final AppPreferences settingsStore;

    // Caches to reduce the number of calls to the backend within the same session
    // The caches are valid until their stored expiry time
    private Pair<Long, InsightsResponse> keyStatsCache = null;
    /**
     * Like keyStatsCache: first holds the expiry in epoch milliseconds and second holds the
     * response. It is null until a successful network fetch and again after clearCache. A hit
     * ignores start and end and returns the last stored response.
     */
    private Pair<Long, InsightsResponse> closingReportCache = null;

    public InsightsRepository(Context context, MetricsRepository insightsService) {
        this.context = context;
        this.insightsService = insightsService;
        this.settingsStore = AppPreferences.from(context);
    }

    /**
     * Example: a response stored at 1,000 ms expires at 7,201,000 ms.
     */
    private Pair<Long, InsightsResponse> withCacheExpiry(InsightsResponse insightsResponse) {
        return Pair.create(System.currentTimeMillis() + CACHE_TTL_MS, insightsResponse);
    }

    /**
     * The generic list type needs a TypeToken because of erasure. Any read or parse exception is
     * logged and gives an empty list, so mock mode still yields a success.
     */
    private List<Metric> loadMockMetrics(int resId) {
        Type insightsType = new TypeToken<List<Metric>>() {}.getType();
        List<Metric> mockMetrics;
        try {
            String mockInsightsJson = RawResourceReader.readRawText(context, resId);
            mockMetrics = AppUtils.getGson().fromJson(mockInsightsJson, insightsType);
        } catch (Exception e) {
            Log.e(TAG, "Exception while parsing Metrics List", e);
            mockMetrics = new ArrayList<>();
        }
        return mockMetrics;
    }

    /**
     * The comparison is strictly greater, so at a now equal to the expiry the entry is stale; with
     * the example above, 7,201,000 is already a miss.
     */
    private boolean isCacheValid(Pair<Long, InsightsResponse> cache, long now) {
        return cache != null && cache.first > now;
    }

    /**
     * Wrapped in a successful Response so callers read body() the same way as for network data.
     */
    private Response<List<Metric>> mockClosingReport() {
        return Response.success(loadMockMetrics(R.raw.mock_insights_closing_report));
    }

    private Response<List<Metric>> mockKeyStats() {
        return Response.success(loadMockMetrics(R.raw.mock_insights_key_stats_happy_path));
    }

    /**
     * Mock mode skips the cache and never fills it. The cache is checked when this method is
     * called, not on subscribe, while the network request runs only on subscription.
     */
    Observable<Result<InsightsResponse>> fetchClosingReport(String start, String end) {
        if (settingsStore.getUseMockInsights()) {
            // Fetch mock metrics.
            return Observable.just(Result.success(new InsightsResponse(mockClosingReport().body(),
                    "closingReport")));
        }
        long now = System.currentTimeMillis();
        if (isCacheValid(closingReportCache, now)) {
            Log.d(TAG, "Returning Closing Report Response from Cache");
            return Observable.just(Result.success(closingReportCache.second));
        }

        return Observable.fromCallable(() -> {
            Response<List<Metric>> response = insightsService.getClosingReport(start, end);
            Result<InsightsResponse> result;
            if (!response.isSuccessful()) {
                // A non-successful response becomes an error Result with null data instead of a
                // stream error, and the cache is left as it was.
                result = Result.error(ApiErrors.toApiException(response), null);
            } else {
                Log.d(TAG, "Returning Closing Report Response from Network");
                InsightsResponse insightsResponse = new InsightsResponse(response.body(),
                        "closingReport");
                closingReportCache = withCacheExpiry(insightsResponse);
                result = Result.success(insightsResponse);
            }
            return result;
        });
    }

    /**
     * Follows the same order as fetchClosingReport; mock mode also shows a toast at call time.
     */
    Observable<Result<InsightsResponse>> fetchKeyStats(String start, String end) {
        if (settingsStore.getUseMockInsights()) {
            // Fetch mock metrics.
            Toast.makeText(context, "Loaded Mock Key Stats!", Toast.LENGTH_SHORT).show();
            return Observable.just(Result.success(new InsightsResponse(mockKeyStats().body(),
                    "keystats")));
        }

        long now = System.currentTimeMillis();
        if (isCacheValid(keyStatsCache, now)) {
            Log.d(TAG, "Returning Key Stats Response from Cache");
            return Observable.just(Result.success(keyStatsCache.second));
        }

        return Observable.fromCallable(() -> {
            Response<List<Metric>> response = insightsService.getKeyStats(start, end);
            Result<InsightsResponse> result;
            if (!response.isSuccessful()) {
                result = Result.error(ApiErrors.toApiException(response), null);
            } else {
                Log.d(TAG, "Returning Key Stats Response from Network");
                InsightsResponse insightsResponse = new InsightsResponse(response.body(),
                        "keystats");
                keyStatsCache = withCacheExpiry(insightsResponse);
                result = Result.success(insightsResponse);
            }
            return result;
        });
    }

    /**
     * The next non-mock fetch of either report then goes to the network.
     */
    void clearCache() {
        keyStatsCache = null;
        closingReportCache = null;
    }
}
