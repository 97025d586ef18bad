/*
 * Formats a date with the given formatter, returning null instead of throwing.
 */
package com.jalnolin.android.merchant.curbside.util

import java.text.SimpleDateFormat
import java.util.Date

fun Date.formatToString(sdf: SimpleDateFormat): String? {
  return try {
    sdf.format(this)
  } catch (e: Exception) {
    null
  }
}
