/*
 * Gson model of one aggregation period that exposes only the values of its nested average and sum
 * data points.
 */
package com.jalnolin.android.merchant.base.models.metrics

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

class Aggregate(

    @SerializedName("period")
    var period: Int = 0,

    @SerializedName("average")
    private var averageDataPoint: DataPoint? = null,

    @SerializedName("sum")
    private var sumDataPoint: DataPoint? = null,

    @SerializedName("trend")
    var trend: Int? = null
) {

    val average: BigDecimal?
        get() = averageDataPoint?.value

    /**
     * Gives -1 when either the sum point or its timestamp is missing, so it never returns null.
     */
    val sumCalculationTimestamp: Long?
        get() = sumDataPoint?.timestamp ?: -1

    /**
     * Null when no sum point was parsed or it carries no value.
     */
    val sumValue: BigDecimal?
        get() = sumDataPoint?.value
}
