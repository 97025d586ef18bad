/*
 * Turns server metrics, news-feed items and place data into InsightCard objects, each tagged with
 * a CardType. Key-stats metrics are matched by server key to confirm-time, prep-time and
 * order-accuracy objects, and each is filled through populate and applyAggregates. applyAggregates
 * turns aggregates for periods 1, 7 and 28 into InsightAverage values, and for 7 and 28 attaches
 * sparkline points trimmed or front-padded to that length. Closing-report metrics are fed into a
 * SalesInsight builder by metric name. Several builders return null when their input does not
 * qualify, so callers must handle null cards; every member is static and only the log tag is
 * shared.
 */
package com.jalnolin.android.merchant.jobs.insights;

import android.text.TextUtils;
import android.util.Log;

import com.jalnolin.android.merchant.base.models.metrics.Aggregate;
import com.jalnolin.android.merchant.base.models.metrics.DataPoint;
import com.jalnolin.android.merchant.base.models.metrics.Metric;
import com.jalnolin.android.merchant.jobs.insights2.InsightAverage;
import com.jalnolin.android.merchant.jobs.insights2.InsightCard;
import com.jalnolin.android.merchant.jobs.insights2.InsightConfig;
import com.jalnolin.android.merchant.jobs.insights2.TrendIndicator;
import com.jalnolin.android.merchant.foodfight.FoodFightStatus;
import com.jalnolin.android.merchant.jobs.foodfight.FoodFightInsight;
import com.jalnolin.android.merchant.jobs.insights.metrics.ConfirmTimeMetric;
import com.jalnolin.android.merchant.jobs.insights.metrics.MetricBase;
import com.jalnolin.android.merchant.jobs.insights.metrics.MetricType;
import com.jalnolin.android.merchant.jobs.insights.metrics.MetricsInsightData;
import com.jalnolin.android.merchant.jobs.insights.metrics.OrderAccuracyMetric;
import com.jalnolin.android.merchant.jobs.insights.metrics.PrepTimeMetric;
import com.jalnolin.android.merchant.jobs.sales.SalesInsight;
import com.jalnolin.android.merchant.jobs.insights.storehours.StoreHoursInsight;
import com.jalnolin.android.merchant.service.model.insights.ButtonInfo;
import com.jalnolin.android.merchant.service.model.insights.KioskRoute;
import com.jalnolin.android.merchant.service.model.insights.holidays.HolidayCard;
import com.jalnolin.android.merchant.service.model.insights.newsfeed.NewsFeedItem;
import com.jalnolin.android.merchant.service.model.insights.newsfeed.NewsFeedType;
import com.jalnolin.android.merchant.service.model.insights.preptime.PrepTimeCard;
import com.jalnolin.android.merchant.service.model.place.Place;

import com.jalnolin.android.merchant.jobs.insights2.InsightCard.CardType;

import sparkles.model.SparklesDataPoint;
import shared.common.android.util.collection.CollectionUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class InsightCardFactory {

    private static final String TAG;

    static {
        TAG = "o0";
    }

    /**
     * Appends i points with null values; a count of zero or less adds nothing.
     */
    private static void fillPlaceholders(List<SparklesDataPoint> list, int i) {
        for (int i2 = 0; i2 < i; i2++) {
            list.add(new SparklesDataPoint(null));
        }
    }

    /**
     * Returns the last {@code i} points of the list, padding the front with empty points
     * when the list holds fewer than that.
     */
    private static List<SparklesDataPoint> lastPoints(int i, List<SparklesDataPoint> list) {
        List<SparklesDataPoint> arrayList = new ArrayList<>(i);
        if (CollectionUtils.isEmpty(list)) {
            Log.e(TAG, "Input list is null or empty ");
            fillPlaceholders(arrayList, i);
            return arrayList;
        }
        int size = list.size();
        if (i > size) {
            Log.w(TAG, "Expected list count exceeds input list count");
            // Example: i = 7 with 3 input points gives 4 null placeholders followed by the 3 real
            // points, so the oldest slots are the empty ones.
            fillPlaceholders(arrayList, i - size);
            arrayList.addAll(list);
            return arrayList;
        }
        // When the list is long enough, this is a subList view backed by the input list, not a
        // copy; for i = 7 and size 10 it covers indexes 3 to 9.
        return list.subList(size - i, size);
    }

    /**
     * Returns null for a null or empty list. Otherwise each metric with a recognised server key is
     * converted and passed to the matching setter in list order, so the result can still have no
     * metrics set if no key matched.
     */
    private static MetricsInsightData buildKeyStats(List<Metric> keyStatsMetrics) {
        if (CollectionUtils.isEmpty(keyStatsMetrics)) {
            return null;
        }
        MetricsInsightData data = new MetricsInsightData();
        for (Metric metric : keyStatsMetrics) {
            MetricType metricType = MetricType.fromServerKey(metric.getMetricName());
            // Server keys that fromServerKey does not map are skipped silently, unlike the logged
            // default case below.
            if (metricType == null) {
                continue;
            }
            switch (metricType) {
                case TIME_TO_CONFIRM: {
                    ConfirmTimeMetric confirmTime = new ConfirmTimeMetric();
                    populate(confirmTime, metric);
                    data.setConfirmTime(confirmTime);
                    break;
                }
                case TIME_TO_PREPARE: {
                    PrepTimeMetric prepTime = new PrepTimeMetric();
                    populate(prepTime, metric);
                    data.setPrepTime(prepTime);
                    break;
                }
                case ORDER_ACCURACY: {
                    OrderAccuracyMetric orderAccuracy = new OrderAccuracyMetric();
                    populate(orderAccuracy, metric);
                    data.setOrderAccuracy(orderAccuracy);
                    break;
                }
                default: {
                    Log.e(TAG, "Unknown Metric Type " + metricType);
                    break;
                }
            }
        }
        return data;
    }

    /**
     * Matches metric names case-insensitively and feeds the sum of each one into the builder
     * method paired with it. Metrics with an empty name, no aggregates, or an unlisted name are
     * ignored.
     */
    public static InsightCard buildClosingReport(List<Metric> metrics, String title) {
        if (CollectionUtils.isEmpty(metrics)) {
            return null;
        }
        SalesInsight.SalesInsightBuilder builder = new SalesInsight.SalesInsightBuilder(title);
        for (Metric metric : metrics) {
            String metricName = metric.getMetricName();
            List<Aggregate> aggregates = metric.getAggregates();
            if (!TextUtils.isEmpty(metricName) && !CollectionUtils.isEmpty(aggregates)) {
                // Only the first aggregate of each metric is read; any further aggregates are
                // ignored.
                Aggregate aggregate = aggregates.get(0);
                if ("CompletedOrders".equalsIgnoreCase(metricName)) {
                    builder.withCountsAndTrend(aggregate.getSumValue(), aggregate.getAverage(), aggregate.getTrend(),
                            aggregate.getSumCalculationTimestamp());
                    continue;
                }
                if ("NetSales".equalsIgnoreCase(metricName)) {
                    builder.withGross(aggregate.getSumValue());
                    continue;
                }
                if ("MerchantFee".equalsIgnoreCase(metricName)) {
                    builder.withBase(aggregate.getSumValue());
                    continue;
                }
                if ("TaxWithheld".equalsIgnoreCase(metricName)) {
                    builder.withBonus(aggregate.getSumValue());
                    continue;
                }
                if ("GrossSales".equalsIgnoreCase(metricName)) {
                    builder.withTotal(aggregate.getSumValue());
                }
            }
        }
        // A card is returned whenever the input list is non-empty, even if no metric name matched
        // and the builder holds only the title.
        return new InsightCard(builder.build(), CardType.CLOSING_REPORT);
    }

    /**
     * Returns null for a null insight, a HIDDEN status, or a country code that differs from the
     * place's merchant country (compared case-insensitively). place is only dereferenced after the
     * first two checks pass, so it must be non-null from that point.
     */
    public static InsightCard buildFoodFight(FoodFightInsight foodFight, Place place) {
        if (foodFight != null && foodFight.getDetails().getStatus() != FoodFightStatus.HIDDEN
                && place.getMerchantCountry().equalsIgnoreCase(foodFight.getCardInfo().getCountryCode())) {
            return new InsightCard(foodFight, CardType.FOOD_FIGHT);
        }
        return null;
    }

    public static InsightCard buildHolidayCard(HolidayCard card) {
        InsightCard insightCard = new InsightCard(card, CardType.HOLIDAY_CARD);
        // Every holiday card gets a button routed to KioskRoute.HOURS, set on the card's data
        // after the card is built.
        ButtonInfo info = new ButtonInfo(KioskRoute.HOURS);
        info.setText("Update Hours");
        insightCard.getData().setButtonInfo(info);
        return insightCard;
    }

    public static InsightCard buildAnnouncement(NewsFeedItem item) {
        // Any other feed type yields null, so this builder only passes announcements through.
        if (NewsFeedType.ANNOUNCEMENT == item.getNewsFeedType()) {
            return new InsightCard(item, CardType.ANNOUNCEMENT);
        }
        return null;
    }

    /**
     * buildKeyStats returns null for a null or empty list, so the card is still created but its
     * data is null in that case.
     */
    public static InsightCard buildKeyStatsCard(List<Metric> keyStatsMetrics) {
        return new InsightCard(buildKeyStats(keyStatsMetrics), CardType.KEY_STATS);
    }

    public static InsightCard buildPrepTimeCard(PrepTimeCard card) {
        // Null or invalid prep-time cards produce no card.
        if (card != null && card.isValid()) {
            return new InsightCard(card, CardType.SET_PREP_TIME);
        }
        return null;
    }

    public static InsightCard buildStoreHours(Place place) {
        StoreHoursInsight storeHours = new StoreHoursInsight(place);
        return new InsightCard(storeHours, CardType.STORE_HOURS);
    }

    /**
     * Returns null rather than an empty list when the input is null or empty. lastPoints then
     * treats that as empty and fills the whole window with placeholders.
     */
    private static List<SparklesDataPoint> toDataPoints(List<DataPoint> list) {
        if (!CollectionUtils.isEmpty(list)) {
            ArrayList<SparklesDataPoint> points = new ArrayList<>();
            for (DataPoint point : list) {
                points.add(new SparklesDataPoint(point.getValue()));
            }
            return points;
        }
        return null;
    }

    /**
     * Builds a new list on each call, in a fixed card-type order, and every entry gets 0 as its
     * second argument.
     */
    public static List<InsightConfig> getDefaultConfigs() {
        List<InsightConfig> list = new ArrayList<>();
        list.add(new InsightConfig(CardType.FOOD_FIGHT, 0));
        list.add(new InsightConfig(CardType.HOLIDAY_CARD, 0));
        list.add(new InsightConfig(CardType.SET_PREP_TIME, 0));
        list.add(new InsightConfig(CardType.ANNOUNCEMENT, 0));
        list.add(new InsightConfig(CardType.CLOSING_REPORT, 0));
        list.add(new InsightConfig(CardType.KEY_STATS, 0));
        list.add(new InsightConfig(CardType.STORE_HOURS, 0));
        return list;
    }

    /**
     * Returns the same target it was given; buildKeyStats ignores this return value and keeps its
     * own reference.
     */
    private static <T extends MetricBase> T populate(T target, Metric metric) {
        applyAggregates(target, metric.getAggregates(), toDataPoints(metric.getDataPoints()));
        return target;
    }

    /** Fills the daily (1), weekly (7) and 28-day averages of the metric from its aggregates. */
    private static void applyAggregates(MetricBase target, List<Aggregate> list, List<SparklesDataPoint> points) {
        if (CollectionUtils.isEmpty(list)) {
            Log.e(TAG, "Insight aggregate list is null or empty ");
            return;
        }
        for (Aggregate aggregate : list) {
            if (aggregate == null) {
                continue;
            }
            // When the aggregate carries an average, a NONE trend is promoted to NEUTRAL. A null
            // average keeps whatever trend getTrend returned.
            TrendIndicator trend = TrendIndicator.getTrend(aggregate.getTrend(), target.getMetricType());
            BigDecimal average = aggregate.getAverage();
            if (average != null && trend == TrendIndicator.NONE) {
                trend = TrendIndicator.NEUTRAL;
            }
            InsightAverage insightAverage = new InsightAverage(new SparklesDataPoint(average), trend);
            // Period 1 sets the current value with no data points, 7 sets the average and 28 sets
            // the goal. Any other period is built and then discarded, and a repeated period
            // overwrites the earlier one.
            int period = aggregate.getPeriod();
            if (period == 1) {
                target.setCurrent(insightAverage);
                continue;
            }
            if (period == 7) {
                // The window length equals the period. For example, 10 daily points with period 28
                // give 18 leading placeholders and then the 10 points, while period 7 keeps the
                // last 7 of them.
                insightAverage.setDataPoints(lastPoints(period, points));
                target.setAverage(insightAverage);
                continue;
            }
            if (period == 28) {
                insightAverage.setDataPoints(lastPoints(period, points));
                target.setGoal(insightAverage);
            }
        }
    }
}
