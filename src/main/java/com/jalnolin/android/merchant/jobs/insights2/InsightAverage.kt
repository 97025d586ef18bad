/*
 * Holds an average data point, its trend and an optional series of points, with value equality
 * across all three.
 */
package com.jalnolin.android.merchant.jobs.insights2

import com.jalnolin.android.merchant.jobs.insights2.TrendIndicator as Trend
import sparkles.model.SparklesDataPoint

class InsightAverage(
        val value: SparklesDataPoint,
        var dataPoints: List<SparklesDataPoint>?,
        val trend: Trend) {
    companion object {

        /**
         * This is an empty placeholder made of a data point built from null, no series and
         * Trend.NONE.
         */
        fun createDefault(): InsightAverage =
                InsightAverage(
                        SparklesDataPoint(null),
                        null,
                        Trend.NONE

                )
    }

    /**
     * Shorthand for an average without a series, so dataPoints starts as null.
     */
    constructor(average: SparklesDataPoint, trend: Trend) :
            this(average, null, trend)

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is InsightAverage ->
                this.value == other.value &&
                        this.dataPoints == other.dataPoints &&
                        this.trend == other.trend
            else -> false
        }
    }

    /**
     * dataPoints is a var and feeds the hash, so reassigning it while the object is a hash set
     * member or map key breaks lookup. A null list hashes to 0.
     */
    override fun hashCode(): Int {
        var result = value.hashCode()
        result = 31 * result + dataPoints.hashCode()
        result = 31 * result + trend.hashCode()
        return result
    }

    override fun toString(): String {
        return "InsightAverage(value=$value, dataPoints=$dataPoints, trend=$trend)"
    }


}
