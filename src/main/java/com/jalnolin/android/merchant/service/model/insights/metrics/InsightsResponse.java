/*
 * Immutable holder pairing a list of metrics with the metric type string they belong to. Both are
 * fixed in the constructor. The list reference is kept exactly as passed, so later changes to it
 * by the caller show through getMetrics.
 */
package com.jalnolin.android.merchant.service.model.insights.metrics;

import com.jalnolin.android.merchant.base.models.metrics.Metric;

import java.util.List;

/**
 * Represents the response from the insights api endpoint
 */
public class InsightsResponse {

    public static final String CLOSING_REPORT = "closingReport";
    public static final String KEY_STATS = "keystats";
    private final List<Metric> metrics;
    private final String metricType;

    public InsightsResponse(List<Metric> metrics, String metricType) {
        this.metrics = metrics;
        this.metricType = metricType;
    }

    public String getMetricType() {
        return metricType;
    }

    public List<Metric> getMetrics() {
        return metrics;
    }

    @Override
    public String toString() {
        return "InsightsResponse{'" +
                "metrics=" + metrics +
                "', metricType=" + metricType + "'" +
                '}';
    }
}
