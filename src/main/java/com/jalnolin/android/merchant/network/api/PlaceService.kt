/*
 * Exposes place requests from the injected PlacesApi as blocking calls on the caller's thread:
 * reading a place, nearby places, open status and throttle status, and changing a place, its
 * throttling or kiosk mode. Each method creates the Retrofit call, throws IllegalStateException
 * when on the main thread, executes, and returns the Response untouched. An IOException from
 * execution becomes MerchantApiException, while unsuccessful HTTP codes are returned rather than
 * thrown, so callers must check isSuccessful before reading the body. Methods keep no state beyond
 * the API reference.
 */
package com.jalnolin.android.merchant.network.api

import android.os.Looper
import com.jalnolin.android.merchant.api.PlacesApi
import com.jalnolin.android.merchant.service.model.GenericResponse
import com.jalnolin.android.merchant.service.model.PlaceBlockConditions
import com.jalnolin.android.merchant.service.model.ThrottleStatus
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.model.place.OpenCloseResponse
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.model.place.PlacePatch
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

class PlaceService(private val placeApi: PlacesApi) {

    @Throws(MerchantApiException::class)
    fun blockPlace(placeUuid: String, blockConditions: PlaceBlockConditions): Response<ThrottleStatus> {
        // Blocking goes through the throttle request, sending the given conditions. The result is
        // typed as ThrottleStatus, like getThrottleStatus and setThrottleStatus.
        val call: Call<ThrottleStatus> = placeApi.throttlePlace(placeUuid, blockConditions)

        // The check runs after the call object is created, so on the main thread a Call is built
        // but never executed.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }

        val response: Response<ThrottleStatus>

        try {
            // execute() blocks until the response arrives or the request fails.
            response = call.execute()
        } catch (ioex: IOException) {
            throw MerchantApiException(ioex)
        }

        return response
    }

    @Throws(MerchantApiException::class)
    fun getOpenClose(placeUuid: String): Response<OpenCloseResponse> {
        val call: Call<OpenCloseResponse> = placeApi.getOpenStatus(placeUuid)

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }

        val response: Response<OpenCloseResponse>

        try {
            response = call.execute()
        } catch (ioex: IOException) {
            throw MerchantApiException(ioex)
        }

        return response
    }

    @Throws(MerchantApiException::class)
    fun enableKioskMode(placeUuid: String): Response<Void> {
        // The return type is Response<Void>, so only the status code tells whether kiosk mode was
        // enabled, and the body carries nothing.
        val call: Call<Void> = placeApi.enableKioskMode(placeUuid)

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }

        val response: Response<Void>

        try {
            response = call.execute()
        } catch (ioex: IOException) {
            throw MerchantApiException(ioex)
        }

        return response
    }

    @Throws(MerchantApiException::class)
    fun getPlace(placeUuid: String): Response<Place> {
        val call: Call<Place> = placeApi.getPlace(placeUuid)

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }

        val response: Response<Place>

        try {
            response = call.execute()
        } catch (ioex: IOException) {
            throw MerchantApiException(ioex)
        }

        return response
    }

    @Throws(MerchantApiException::class)
    fun getPlaces(location: String, radius: String): Response<GenericResponse<List<Place>>> {
        // location and radius are sent exactly as given. No parsing or range check happens here,
        // so their format is up to the caller.
        val call: Call<GenericResponse<List<Place>>> = placeApi.getPlacesNearby(location, radius)

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }

        val response: Response<GenericResponse<List<Place>>>

        try {
            response = call.execute()
        } catch (ioex: IOException) {
            throw MerchantApiException(ioex)
        }

        return response
    }

    @Throws(MerchantApiException::class)
    fun getThrottleStatus(placeUuid: String): Response<ThrottleStatus> {
        val call: Call<ThrottleStatus> = placeApi.getThrottleStatus(placeUuid)

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }

        val response: Response<ThrottleStatus>

        try {
            response = call.execute()
        } catch (ioex: IOException) {
            throw MerchantApiException(ioex)
        }

        return response
    }

    @Throws(MerchantApiException::class)
    fun updatePlace(placeUuid: String, placePatch: PlacePatch): Response<Place> {
        // Sends the PlacePatch for the given uuid and returns the server's Place body rather than
        // the patch that was sent.
        val call: Call<Place> = placeApi.updatePlace(placeUuid, placePatch)

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }

        val response: Response<Place>

        try {
            response = call.execute()
        } catch (ioex: IOException) {
            throw MerchantApiException(ioex)
        }

        return response
    }

    fun setThrottleStatus(placeUuid: String, throttleStatus: ThrottleStatus): Response<ThrottleStatus> {
        val call: Call<ThrottleStatus> = placeApi.updateThrottleStatus(placeUuid, throttleStatus)

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }

        val response: Response<ThrottleStatus>

        try {
            response = call.execute()
        } catch (ioex: IOException) {
            throw MerchantApiException(ioex)
        }

        return response
    }
}
