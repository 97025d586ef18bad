package com.jalnolin.android.merchant.service.model.kinesis;

import com.google.gson.annotations.SerializedName;

/**
 * Simple class for quickly serializing the connection update payload
 */

public class KinesisConnectionEntry {
    /**
     * Gson writes these public fields under the names "result" and "ts".
     */
    @SerializedName("result")
    public String result;
    @SerializedName("ts")
    public long timestamp;
}
