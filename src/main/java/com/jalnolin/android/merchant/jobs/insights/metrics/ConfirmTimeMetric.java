/*
 * Metric holder whose reported type is fixed to time-to-confirm.
 */
package com.jalnolin.android.merchant.jobs.insights.metrics;

public class ConfirmTimeMetric extends MetricBase {
    @Override
    public MetricType getMetricType() {
        return MetricType.TIME_TO_CONFIRM;
    }
}
