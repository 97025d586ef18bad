/*
 * Card data grouping three metrics: confirm time, prep time and order accuracy. Each getter
 * creates its metric on first call when none was set, so the hasNo* checks can read every metric
 * without null checks. Button info is passed to InsightDataDefaults together with this object
 * instead of being held in a field here.
 */
package com.jalnolin.android.merchant.jobs.insights.metrics;

import com.jalnolin.android.merchant.jobs.insights2.InsightAverage;
import com.jalnolin.android.merchant.service.model.insights.ButtonInfo;
import com.jalnolin.android.merchant.service.model.insights.InsightData;
import com.jalnolin.android.merchant.service.model.insights.InsightDataDefaults;

/**
 * Represents a card of metrics
 */

public class MetricsInsightData implements InsightData {

    private ConfirmTimeMetric confirmTime;
    private PrepTimeMetric prepTime;
    private OrderAccuracyMetric orderAccuracy;

    /**
     * Looks two levels in, at the inner value of the InsightAverage. The average comes from
     * MetricBase getters, which replace a null field with the default.
     */
    private boolean isEmpty(InsightAverage avg) {
        return avg.getValue().getValue() == null;
    }

    /**
     * Creates and keeps the metric on first use, so values set on the returned object stay in this
     * card; the other two getters work the same way.
     */
    public OrderAccuracyMetric getOrderAccuracy() {
        if (orderAccuracy == null) {
            orderAccuracy = new OrderAccuracyMetric();
        }

        return orderAccuracy;
    }

    public ConfirmTimeMetric getConfirmTime() {
        if (confirmTime == null) {
            confirmTime = new ConfirmTimeMetric();
        }

        return confirmTime;
    }

    public PrepTimeMetric getPrepTime() {
        if (prepTime == null) {
            prepTime = new PrepTimeMetric();
        }

        return prepTime;
    }

    /**
     * True only if all three goals are empty, so one present goal makes it false; the two checks
     * below apply the same rule to averages and current values.
     */
    public boolean hasNoGoals() {
        return isEmpty(getConfirmTime().getGoal()) && isEmpty(getPrepTime().getGoal()) && isEmpty(getOrderAccuracy().getGoal());
    }

    public boolean hasNoAverages() {
        return isEmpty(getConfirmTime().getAverage()) && isEmpty(getPrepTime().getAverage()) && isEmpty(getOrderAccuracy().getAverage());
    }

    public boolean hasNoCurrent() {
        return isEmpty(getConfirmTime().getCurrent()) && isEmpty(getPrepTime().getCurrent()) && isEmpty(getOrderAccuracy().getCurrent());
    }

    public void setOrderAccuracy(OrderAccuracyMetric orderAccuracy) {
        this.orderAccuracy = orderAccuracy;
    }

    public void setConfirmTime(ConfirmTimeMetric confirmTime) {
        this.confirmTime = confirmTime;
    }

    public void setPrepTime(PrepTimeMetric prepTime) {
        this.prepTime = prepTime;
    }

    @Override
    public ButtonInfo getButtonInfo() {
        return InsightDataDefaults.getButtonInfo(this);
    }

    @Override
    public void setButtonInfo(ButtonInfo buttonInfo) {
        InsightDataDefaults.setButtonInfo(this, buttonInfo);
    }
}
