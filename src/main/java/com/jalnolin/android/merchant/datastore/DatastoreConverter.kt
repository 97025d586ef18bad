/*
 * Converts enum and string-list fields to and from strings for Room column storage. Enums are
 * stored by constant name, and string lists are stored as JSON arrays through Gson, with null
 * passed through unchanged in both directions.
 */
package com.jalnolin.android.merchant.datastore

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.jalnolin.android.merchant.service.model.ThrottleReason
import com.jalnolin.android.merchant.storemenu.StockStatus

class DatastoreConverter {
  @TypeConverter
  fun storeMenuAvailabilityToString(storeMenuAvailability: StockStatus): String {
    return storeMenuAvailability.name
  }

  @TypeConverter
  fun parseThrottleReason(value: String): ThrottleReason {
    return try {
      // A stored name that matches no ThrottleReason constant reads back as STATUS_UNKNOWN instead
      // of throwing.
      ThrottleReason.valueOf(value)
    } catch (e: IllegalArgumentException) {
      ThrottleReason.STATUS_UNKNOWN
    }
  }

  @TypeConverter
  fun parseStringList(s: String?): List<String>? {
    // A new Gson is built on each call, and a JSON array of two strings becomes a two-element
    // list.
    return s?.let { Gson().fromJson(s, Array<String>::class.java).asList() }
  }

  @TypeConverter
  fun toJsonString(list: List<String>?): String? {
    return list?.let { Gson().toJson(it) }
  }

  @TypeConverter
  fun throttleReasonToString(throttleReason: ThrottleReason): String {
    return throttleReason.name
  }
}
