/*
 * Wraps the menu service for one Place. Every method takes the knapsack merchant uuid from the
 * Place, and most also take the place uuid, passing the caller's auth header through. Each call
 * then runs through the shared executeOffMainThread helper, so HTTP error statuses come back
 * inside the returned Response. Return types are inferred from the service calls, except for
 * updateAvailability.
 */
package com.jalnolin.android.merchant.network.api

import android.os.Looper
import com.jalnolin.android.merchant.base.models.menu.AvailabilityUpdate
import com.jalnolin.android.merchant.base.models.menu.InventoryUpdate
import com.jalnolin.android.merchant.api.MenuApi
import com.jalnolin.android.merchant.service.model.GenericResponse
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.model.place.Place
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

class StoreMenuApi(private val storeMenuApiService: MenuApi) {

    /**
     * Categories are looked up by merchant uuid alone.
     */
    fun getCategories(
        authHeader: String,
        place: Place
    ) = storeMenuApiService.getCategories(
        authHeader,
        place.knapsackMerchantUuid
    ).executeOffMainThread()

    fun getModifierGroups(
        authHeader: String,
        place: Place
    ) = storeMenuApiService.getModifierGroups(
        authHeader,
        place.knapsackMerchantUuid,
        place.knapsackPlaceUuid
    ).executeOffMainThread()

    /**
     * The fixed comma-separated path list and the literal true are sent unchanged with every
     * products request.
     */
    fun getProducts(
        authHeader: String,
        place: Place
    ) = storeMenuApiService.getProducts(
        authHeader,
        place.knapsackMerchantUuid,
        place.knapsackPlaceUuid,
        "skus.inventories.place,category,media,product_places",
        true
    ).executeOffMainThread()

    fun updateInventory(
        authHeader: String,
        place: Place,
        skuUuid: String,
        inventory: InventoryUpdate
    ) = storeMenuApiService.updateInventory(
        authHeader,
        place.knapsackMerchantUuid,
        place.knapsackPlaceUuid,
        skuUuid,
        inventory
    ).executeOffMainThread()

    /**
     * Unlike updateInventory, the SKU uuid is read from the InventoryUpdate itself, so the update
     * must carry it.
     */
    fun updateInventoryChoices(
        authHeader: String,
        place: Place,
        inventory: InventoryUpdate
    ) = storeMenuApiService.updateInventoryChoices(
        authHeader,
        place.knapsackMerchantUuid,
        place.knapsackPlaceUuid,
        inventory.skuUuid,
        inventory
    ).executeOffMainThread()

    /**
     * Only the merchant uuid and the product uuid address this update; the place uuid is not sent.
     */
    fun updateAvailability(
        authHeader: String,
        place: Place,
        productUuid: String,
        update: AvailabilityUpdate
    ): Response<GenericResponse<AvailabilityUpdate>> =
        storeMenuApiService.updateProductAvailability(
            authHeader,
            place.knapsackMerchantUuid,
            productUuid,
            update
        ).executeOffMainThread()
}

/**
 * Executes the call synchronously; refuses to run on the main thread and
 * wraps I/O failures in [MerchantApiException].
 */
private inline fun <T> Call<T>.executeOffMainThread(): Response<T> {
    // Looper.myLooper returns null on a thread without a Looper, which never equals the main
    // Looper, so plain worker threads pass this check.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        throw IllegalStateException("Networking on main thread")
    }
    return try {
        execute()
    } catch (e: IOException) {
        throw MerchantApiException(e)
    }
}
