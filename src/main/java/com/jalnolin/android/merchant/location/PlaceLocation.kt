/*
 * Wraps an optional platform Location and Address and derives coordinates, a formatted address and
 * a country code from them. Equality and hashing follow the two wrapped objects.
 */
package com.jalnolin.android.merchant.location

import android.location.Address
import android.location.Location
import com.jalnolin.android.merchant.util.AddressFormatter

class PlaceLocation(
    private val location: Location?,
    private val address: Address?
) {

    /**
     * NaN marks a missing location, and hasCoordinates checks for it.
     */
    val latitude: Double
        get() = location?.latitude ?: Double.NaN

    val longitude: Double
        get() = location?.longitude ?: Double.NaN

    /**
     * Needs both coordinates and an address; an address without a location gives null.
     */
    val formattedAddress: String?
        get() = if (hasCoordinates && address != null) {
            AddressFormatter.formatAddress(address)
        } else {
            null
        }

    /**
     * Falls back to "US" when there is no address or it has no country code.
     */
    val countryCode: String
        get() = (this.address?.countryCode) ?: "US"

    val hasCoordinates: Boolean
        get() = !latitude.isNaN() && !longitude.isNaN()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlaceLocation) return false

        // Compared with the wrapped objects' own equals, matching the fields combined in hashCode.
        if (location != other.location) return false
        if (address != other.address) return false

        return true
    }

    override fun hashCode(): Int {
        var result = location?.hashCode() ?: 0
        result = 31 * result + (address?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PlaceLocation(location=$location, address=$address)"
    }

    companion object {
        /**
         * Create a mock [PlaceLocation] object with fixed coordinates and no address
         */
        fun createMock(): PlaceLocation = PlaceLocation(
            Location("MOCK").apply {
                latitude = 37.791437
                longitude = -122.398419
            },
            null)
    }
}
