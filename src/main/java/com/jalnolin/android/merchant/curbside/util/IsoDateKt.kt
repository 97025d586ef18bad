/*
 * Parses an ISO timestamp, throwing NullPointerException when DateUtils2 cannot parse it.
 */
package com.jalnolin.android.merchant.curbside.util

import java.util.Date

fun String.getDateFromIsoTimestamp(): Date {
  return DateUtils2.parseIsoTimestamp(this)!!
}
