package com.jalnolin.android.merchant.jobs.insights2

import sparkles.model.DataPoint2

class InsightAverage(
        val value: DataPoint2,
        var dataPoints: List<DataPoint2>?,
        val trend: Trend) {
    companion object {

        /**
         * Placeholder with an empty data point, no series and no trend.
         */
        fun createDefault(): InsightAverage =
                InsightAverage(
                        DataPoint2(null),
                        null,
                        Trend.NONE

                )
    }

    constructor(average: DataPoint2, trend: Trend) :
            this(average, null, trend)

    /**
     * Compares all three fields. Because dataPoints is a var, reassigning it changes equality and
     * hashCode, so don't reassign while the instance is a hash key.
     */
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

    override fun hashCode(): Int {
        var result = value.hashCode()
        // A null list hashes to 0.
        result = 31 * result + dataPoints.hashCode()
        result = 31 * result + trend.hashCode()
        return result
    }

    override fun toString(): String {
        return "InsightAverage(value=$value, dataPoints=$dataPoints, trend=$trend)"
    }


}
