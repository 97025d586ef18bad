/*
 * Wraps a resolution type string for JSON, and createFromType builds one from a ResolutionType's
 * serverValue.
 */
package com.jalnolin.android.merchant.service.model.jobs

import com.google.gson.annotations.SerializedName

class Resolution(@field:SerializedName("resolution_type")
  val resolutionType: String
) {

  companion object {
    fun createFromType(type: ResolutionType): Resolution {
      return Resolution(type.serverValue)
    }
  }
}
