/*
 * Generic envelope pairing a stream name with a data payload of any type.
 */
package com.jalnolin.android.merchant.service.model.kinesis;

import com.google.gson.annotations.SerializedName;

public class KinesisRequest <T>
{
	@SerializedName("stream")
	public String stream;

	@SerializedName("data")
	public T data;
}
