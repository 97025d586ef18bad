package com.jalnolin.android.merchant.base.models.deviceinfo

import org.json.JSONObject

/**
 * Wrapper class for LinkedHashMap
 */
class SerialNumberMap : LinkedHashMap<DeviceInfo.SerialNumberType, String>() {
    /**
     * Method to convert the Map object to a JSON formatted String
     */
    override fun toString(): String {
        val jsonObject = JSONObject()
        for ((key, value) in this) {
            // Keys are written by their toString(), so two keys with the same text keep only the
            // last value.
            jsonObject.put(key.toString(), value)
        }

        return jsonObject.toString()
    }
}
