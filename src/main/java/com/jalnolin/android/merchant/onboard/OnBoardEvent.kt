/*
 * Collects on-board analytics attributes through a builder. The builder fixes the flow name and
 * device serial when it is created, and optional fields are filled by chained setters that each
 * return the builder. build hands the builder to the private constructor, whose init copies the
 * fields into attributes. Location, place count and distance are added only when set to meaningful
 * values; the other fields are passed on even when null.
 */
package com.jalnolin.android.merchant.onboard

import android.content.Context
import com.jalnolin.android.merchant.analytics.EventParams
import com.jalnolin.android.merchant.location.PlaceLocation
import com.jalnolin.android.merchant.util.DeviceInfoHelper

class OnBoardEvent private constructor(builder: Builder) : EventParams() {
  class Builder(isActivation: Boolean, context: Context) {
    val flowName: String = if (isActivation) "Activation" else "Login"
    val deviceSerial: String = DeviceInfoHelper.getSerialNumber(context)

    var loginMethod: String? = null
      private set
    var merchantUuid: String? = null
      private set
    var locationUuid: String? = null
      private set

    var locationName: String? = null
      private set

    var onBoardError: String? = null
      private set
    var location: PlaceLocation? = null
      private set

    /**
     * Zero means unset: init writes the place count only when it is above zero, so an explicit
     * zero is not reported.
     */
    var numberOfPlaces: Int = 0
      private set

    /**
     * -1 marks no distance; init writes the distance only when it is zero or more.
     */
    var distanceKm: Int = -1
      private set

    var failureReason: String? = null
      private set

    fun build(): OnBoardEvent {
      return OnBoardEvent(this)
    }

    fun setLocation(location: PlaceLocation?): Builder {
      this.location = location
      return this
    }

    fun setDistanceMeters(distance: Float): Builder {
      // Divides by 1000 and truncates toward zero: 1999.9 m gives 1 km, and 999 m gives 0 km,
      // which is still reported; -1500 m gives -1 and is dropped.
      distanceKm = (distance / 1000).toInt()
      return this
    }

    fun setFailureReason(reason: String?): Builder {
      this.failureReason = reason
      return this
    }

    fun setLoginMethod(isEmail: Boolean): Builder {
      loginMethod = if (isEmail) "EMAIL" else "PHONE"
      return this
    }

    fun setMerchantUuid(merchantUuid: String?): Builder {
      this.merchantUuid = merchantUuid
      return this
    }

    fun setNumberOfPlaces(numberOfPlaces: Int): Builder {
      this.numberOfPlaces = numberOfPlaces
      return this
    }

    fun setOnBoardError(onBoardError: String?): Builder {
      this.onBoardError = onBoardError
      return this
    }

    fun setLocationInfo(locationUuid: String?, locationName: String?): Builder {
      this.locationUuid = locationUuid
      this.locationName = locationName
      return this
    }
  }

  init {
    putAttribute("On-Board Flow", builder.flowName)
    putAttribute("Device Serial", builder.deviceSerial)
    putAttribute("Login Method", builder.loginMethod)
    val place: PlaceLocation? = builder.location
    // Coordinates and address are written only for a place that has coordinates; a null place, or
    // one without them, adds none of the three.
    if (place?.hasCoordinates == true) {
      putAttribute("Current Location Lat", place.latitude.toString())
      putAttribute("Current Location Long", place.longitude.toString())
      putAttribute("Current Location Address", place.formattedAddress)
    }
    if (builder.numberOfPlaces > 0) {
      putAttribute("Number of Places", builder.numberOfPlaces.toString())
    }
    if (builder.distanceKm >= 0) {
      putAttribute("Distance (km)", builder.distanceKm.toString())
    }
    putAttribute("Merchant UUID", builder.merchantUuid)
    putAttribute("Location UUID", builder.locationUuid)
    putAttribute("Location Name", builder.locationName)
    putAttribute("On Board Error", builder.onBoardError)
    putAttribute("Failure Reason", builder.failureReason)
  }
}
