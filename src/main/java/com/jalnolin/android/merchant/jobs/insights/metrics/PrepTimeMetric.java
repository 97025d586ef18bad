/*
 * Metric holder whose reported type is fixed to time-to-prepare.
 */
package com.jalnolin.android.merchant.jobs.insights.metrics;

public class PrepTimeMetric extends MetricBase {
    @Override
    public MetricType getMetricType() {
        return MetricType.TIME_TO_PREPARE;
    }
}
