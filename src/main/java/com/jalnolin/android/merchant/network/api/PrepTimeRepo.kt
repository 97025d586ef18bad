/*
 * Exposes blocking read and update calls for a place's prep-time details over PrepTimeApi. Each
 * method builds a fresh Retrofit Call, throws IllegalStateException when invoked on the main
 * looper's thread, then executes the call and returns the raw Response. An HTTP error status
 * therefore arrives as a Response to check with isSuccessful, not as an exception.
 */
package com.jalnolin.android.merchant.network.api

import android.os.Looper
import com.jalnolin.android.merchant.api.PrepTimeApi
import com.jalnolin.android.merchant.base.models.preptime.PrepTimeDetails
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import java.io.IOException
import retrofit2.Response

class PrepTimeRepo(private val apiService: PrepTimeApi) {

    fun getPrepTimeDetails(placeUuid: String): Response<PrepTimeDetails> {

        val getPrepTimeDetailsCall = apiService.getPrepTimeDetails(placeUuid)
        // Synchronous calls must never run on the UI thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }
        try {
            return getPrepTimeDetailsCall.execute()
        } catch (e: IOException) {
            // Only IOException is wrapped; any other exception from execute() propagates
            // unchanged.
            throw MerchantApiException(e)
        }
    }

    fun updatePrepTimeDetails(placeUuid: String, details: PrepTimeDetails): Response<PrepTimeDetails> {
        val updatePrepTimeDetailsCall = apiService.updatePrepTimeDetails(placeUuid, details)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }
        try {
            return updatePrepTimeDetailsCall.execute()
        } catch (e: IOException) {
            throw MerchantApiException(e)
        }
    }

}
