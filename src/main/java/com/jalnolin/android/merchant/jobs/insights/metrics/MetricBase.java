/*
 * Base for one metric's three InsightAverage values (goal, current and average), with each
 * subclass supplying its MetricType. Setters store values as given, including null, and getters
 * pass the field through withDefault. Readers therefore get InsightAverage's default instead of a
 * null field.
 */
package com.jalnolin.android.merchant.jobs.insights.metrics;

import com.jalnolin.android.merchant.jobs.insights2.InsightAverage;

public abstract class MetricBase {

    private InsightAverage goal;
    private InsightAverage current;
    private InsightAverage average;

    public abstract MetricType getMetricType();

    // Missing values fall back to an empty average
    private InsightAverage withDefault(InsightAverage avg) {
        // Nothing is cached here: the field stays null, so every get calls createDefault again.
        if (avg == null) {
            return InsightAverage.Companion.createDefault();
        } else {
            return avg;
        }
    }

    public InsightAverage getGoal() {
        return withDefault(goal);
    }

    public InsightAverage getAverage() {
        return withDefault(average);
    }

    public InsightAverage getCurrent() {
        return withDefault(current);
    }

    public void setGoal(InsightAverage goal) {
        this.goal = goal;
    }

    public void setAverage(InsightAverage average) {
        this.average = average;
    }

    public void setCurrent(InsightAverage current) {
        this.current = current;
    }
}
