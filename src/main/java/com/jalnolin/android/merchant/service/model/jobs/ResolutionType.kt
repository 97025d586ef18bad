/*
 * Lists resolution kinds with the string each one sends to the server.
 */
package com.jalnolin.android.merchant.service.model.jobs

enum class ResolutionType(val serverValue: String) {
  AUTOMATIC("auto"), USER_INITIATED("user")
}
