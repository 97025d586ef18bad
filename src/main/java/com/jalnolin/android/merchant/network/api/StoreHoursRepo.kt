/*
 * Sends store-hours changes for a place through HoursApi as blocking calls: it creates regular or
 * special hours from a model object and deletes either kind by id. Each method builds the Call,
 * throws IllegalStateException on the main looper's thread, executes the call and converts
 * IOException into MerchantApiException. HTTP error statuses stay in the returned Response.
 */
package com.jalnolin.android.merchant.network.api

import android.os.Looper
import com.jalnolin.android.merchant.api.HoursApi
import com.jalnolin.android.merchant.base.models.hours.RegularHours
import com.jalnolin.android.merchant.base.models.hours.SpecialHours
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import java.io.IOException
import retrofit2.Response

class StoreHoursRepo(
    private val storeHoursApiService: HoursApi
    ) {


    fun setRegularHours(placeId: String, hour: RegularHours): Response<RegularHours> {
        // startTime and endTime are force-unwrapped, so a RegularHours missing either one throws
        // NullPointerException here, before the thread check and before any request is sent.
        val call = storeHoursApiService.createRegularHours(
            placeId,
            hour.dayOfWeek,
            hour.startTime!!,
            hour.endTime!!
        )
        // Synchronous calls must never run on the UI thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }
        try {
            return call.execute()
        } catch (e: IOException) {
            throw MerchantApiException(e)
        }
    }

    fun setSpecialHours(placeId: String, hour: SpecialHours): Response<SpecialHours> {
        // Unlike regular hours, missing times (a closed day has none) are sent as empty strings
        // instead of throwing.
        val call = storeHoursApiService.createSpecialHours(
            placeId,
            hour.requestDate,
            hour.isClosed,
            hour.startTime.orEmpty(),
            hour.endTime.orEmpty()
        )
        // Unlike the Call construction above, execute() below performs the network request, so the
        // guard must stay between them.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }
        try {
            return call.execute()
        } catch (e: IOException) {
            throw MerchantApiException(e)
        }
    }

    /**
     * With Response<Void> the body is always null, so success is judged from the status code
     * alone.
     */
    fun deleteSpecialHour(placeId: String, hourId: String): Response<Void> {
        val call = storeHoursApiService.deleteSpecialHours(placeId, hourId)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }
        try {
            return call.execute()
        } catch (e: IOException) {
            throw MerchantApiException(e)
        }
    }

    fun deleteRegularHour(placeId: String, hourId: String):  Response<Void> {
        val call = storeHoursApiService.deleteRegularHours(placeId,hourId)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Networking on main thread")
        }
        try {
            // The returned Response may carry a non-2xx status; nothing here checks it, so the
            // caller must.
            return call.execute()
        } catch (e: IOException) {
            throw MerchantApiException(e)
        }
    }
}
