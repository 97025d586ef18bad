/*
 * Metric holder whose reported type is fixed to order accuracy.
 */
package com.jalnolin.android.merchant.jobs.insights.metrics;

public class OrderAccuracyMetric extends MetricBase {
    @Override
    public MetricType getMetricType() {
        return MetricType.ORDER_ACCURACY;
    }
}
