/*
 * Runs promotion list, create, fetch, stop and delete requests for a place as blocking Retrofit
 * calls, passing the auth value and identifiers straight through to PromotionsApi. Every method
 * follows one order: build the Call, throw IllegalStateException if the current thread is the main
 * looper's, execute, and rethrow IOException as MerchantApiException. Results come back as the raw
 * Response wrapping a GenericResponse, so callers must check both the HTTP status and the wrapper
 * themselves.
 */
package com.jalnolin.android.merchant.network.api

import android.os.Looper
import com.jalnolin.android.merchant.api.PromotionsApi
import com.jalnolin.android.merchant.base.models.promos.CreatePromotionRequest
import com.jalnolin.android.merchant.base.models.promos.Promotion
import com.jalnolin.android.merchant.base.models.promos.StopPromotionRequest
import com.jalnolin.android.merchant.service.model.GenericResponse
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import java.io.IOException
import retrofit2.Response

class PromosRepo(
    private val promosApiService: PromotionsApi
) {
    fun listPromotions(
        auth: String,
        placeId: String,
        kMerchId: String,
        kPlaceId: String,
        promoType: String
    ): Response<GenericResponse<List<Promotion>>> {
        // Building the Call does no I/O, so doing it before the thread check sends nothing. A new
        // Call per invocation also matters because a Retrofit Call can be executed only once.
        val call = promosApiService.getPromotions(auth, placeId, kMerchId, kPlaceId, promoType)
        // Synchronous calls must never run on the UI thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }
        try {
            // Blocks the calling thread until the response arrives or the client gives up with an
            // IOException, such as a socket timeout.
            return call.execute()
        } catch (e: IOException) {
            throw MerchantApiException(e)
        }
    }

    fun createPromotion(
        auth: String,
        placeId: String,
        kMerchId: String,
        kPlaceId: String,
        request: CreatePromotionRequest
    ): Response<GenericResponse<Promotion>> {
        val call = promosApiService.createPromotion(auth, placeId, kMerchId, kPlaceId, request)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }
        try {
            return call.execute()
        } catch (e: IOException) {
            throw MerchantApiException(e)
        }
    }

    fun deletePromotion(
        auth: String,
        placeId: String,
        kMerchId: String,
        kPlaceId: String,
        promoId: String
    ): Response<GenericResponse<Promotion>> {
        // The API takes promoId ahead of kMerchId and kPlaceId, unlike this method's parameter
        // order, so arguments must be matched by position against PromotionsApi whenever either
        // signature changes.
        val call = promosApiService.deletePromotion(auth, placeId, promoId, kMerchId, kPlaceId)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }
        try {
            return call.execute()
        } catch (e: IOException) {
            throw MerchantApiException(e)
        }
    }

    fun getPromotion(
        auth: String,
        placeId: String,
        promoId: String,
        kMerchId: String,
        kPlaceId: String,
    ): Response<GenericResponse<Promotion>> {
        val call = promosApiService.getPromotion(auth, placeId, promoId, kMerchId, kPlaceId)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }
        try {
            return call.execute()
        } catch (e: IOException) {
            throw MerchantApiException(e)
        }
    }

    fun stopPromotion(
        auth: String,
        placeId: String,
        promoId: String,
        kMerchId: String,
        kPlaceId: String,
        request: StopPromotionRequest
    ): Response<GenericResponse<Promotion>> {
        // The StopPromotionRequest body is passed through unchanged after the identifier
        // arguments.
        val call = promosApiService.stopPromotion(auth, placeId, promoId, kMerchId, kPlaceId, request)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }
        try {
            return call.execute()
        } catch (e: IOException) {
            throw MerchantApiException(e)
        }
    }

}
