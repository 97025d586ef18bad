/*
 * Models one event posted to Kinesis, with a Gson name for each field. A Builder creates an empty
 * event, and setBaseData fills the object type, object UUID, place and timestamp. Each of
 * setBatteryInfo, setConnectionUpdates and setPrinterInfo sets the event name plus that kind's own
 * fields. Calling more than one of these three keeps the last event name but also keeps the fields
 * from the earlier calls. build returns the very instance the builder keeps changing, so setter
 * calls after build still alter the returned event.
 */
package com.jalnolin.android.merchant.service.model.kinesis;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

/**
 * Kinesis event structure to be created and posted
 */

public class KinesisEvent {
	public static final String OBJECT_TYPE_DEVICE = "merchant_device";

	public static final String EVENT_LOW_BATTERY = "low_battery";
	public static final String EVENT_CONNECTION_UPDATES = "connection_updates";
	public static final String EVENT_PRINTER_UPDATE = "printer_update";
	public static String RESULT_SUCCESS = "success";

	public static class Builder {

		/**
		 * The event under construction; every setter writes into it and returns this for chaining.
		 */
		KinesisEvent event;

		public Builder() {
			event = new KinesisEvent();
		}

		public KinesisEvent build() {
			return event;
		}

		public Builder setBaseData(String objectType,
		                           String objectId,
		                           String placeUUId,
		                           BigDecimal timestamp) {
			event.objectType = objectType;
			event.objectUuid = objectId;
			event.placeUuid = placeUUId;
			event.createdTimestamp = timestamp;
			return this;
		}

		public Builder setBatteryInfo(int batteryLevel, boolean powerConnected) {
			event.event = EVENT_LOW_BATTERY;
			event.batteryLevel = batteryLevel;
			event.powerConnected = powerConnected;
			return this;
		}

		/**
		 * Both lists are stored as given, not copied, so later changes by the caller appear in the
		 * event.
		 */
		public Builder setConnectionUpdates(List<BigDecimal> timeStamps, List<String> results) {
			event.event = EVENT_CONNECTION_UPDATES;
			event.attemptDates = timeStamps;
			event.results = results;
			return this;
		}

		public Builder setPrinterInfo(String brand, String printerName,  boolean isConnected) {
			event.event = EVENT_PRINTER_UPDATE;
			event.isPrinterConnected = isConnected;
			event.printerBrand = brand;
			event.printerName = printerName;
			return this;
		}
	}

	@SerializedName("object_type")
	public String objectType;
	@SerializedName("object_uuid")
	public String objectUuid;
	@SerializedName("place_uuid")
	public String placeUuid;
	@SerializedName("ts")
	public BigDecimal createdTimestamp;
	@SerializedName("event")
	public String event;
	/**
	 * Package-private and set only through setConnectionUpdates; results can be read back through
	 * getResults.
	 */
	@SerializedName("attempt_ts")
	List<BigDecimal> attemptDates;
	@SerializedName("result")
	List<String> results;
	/**
	 * Nullable wrapper types that start as null, so events of other kinds hold no battery or
	 * printer values instead of the 0 or false that primitives would default to.
	 */
	@SerializedName("battery_level")
	public Integer batteryLevel = null;
	@SerializedName("power_connected")
	public Boolean powerConnected = null;
	@SerializedName("printer_brand")
	public String printerBrand;
	@SerializedName("printer_name")
	public String printerName;
	@SerializedName("printer_connected")
	public Boolean isPrinterConnected = null;

	public List<String> getResults() {
		return results;
	}

	@Override
	public String toString() {
		return "KinesisEvent{" +
				"objectType='" + objectType + '\'' +
				", objectUuid='" + objectUuid + '\'' +
				", placeUuid='" + placeUuid + '\'' +
				", createdTimestamp=" + createdTimestamp +
				", event='" + event + '\'' +
				", attemptDates=" + attemptDates +
				", results=" + results +
				", batteryLevel=" + batteryLevel +
				", powerConnected=" + powerConnected +
				", printerBrand=" + printerBrand +
				", printerName=" + printerName +
				", isPrinterConnected=" + isPrinterConnected +
				'}';
	}
}
