/*
 * Gson model of a named metric holding raw data points and per-period aggregates, each list
 * possibly null.
 */
package com.jalnolin.android.merchant.base.models.metrics

import com.google.gson.annotations.SerializedName

class Metric {

    @SerializedName("metricName")
    var metricName: String? = null

    @SerializedName("datapoints")
    var dataPoints: List<DataPoint>? = null

    @SerializedName("aggregates")
    var aggregates: List<Aggregate>? = null
}
