package com.jalnolin.android.merchant.datastore

import com.google.gson.Gson
import com.jalnolin.android.merchant.service.model.ThrottleReason
import com.jalnolin.android.merchant.storemenu.StockStatus

class DatastoreConverter {
  fun storeMenuAvailabilityToString(storeMenuAvailability: StockStatus): String {
    return storeMenuAvailability.name
  }

  /**
   * A stored name that matches no constant falls back to STATUS_UNKNOWN instead of throwing.
   */
  fun parseThrottleReason(value: String): ThrottleReason {
    return try {
      ThrottleReason.valueOf(value)
    } catch (e: IllegalArgumentException) {
      ThrottleReason.STATUS_UNKNOWN
    }
  }

  /**
   * Null stays null. A JSON array such as ["a","b"] becomes a two-element list.
   */
  fun parseStringList(s: String?): List<String>? {
    return s?.let { Gson().fromJson(s, Array<String>::class.java).asList() }
  }

  fun toJsonString(list: List<String>?): String? {
    return list?.let { Gson().toJson(it) }
  }

  fun throttleReasonToString(throttleReason: ThrottleReason): String {
    return throttleReason.name
  }
}
