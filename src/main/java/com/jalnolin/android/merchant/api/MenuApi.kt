/*
 * Reads and updates a merchant's menu: categories, products, modifier groups, product stock and
 * SKU inventory. Every method takes the Authorization value and the knapsack merchant UUID from
 * the caller, and every method carries the same fixed PM header. Reads return lists wrapped in
 * GenericResponse, and writes return the update type wrapped the same way.
 */
package com.jalnolin.android.merchant.api

import com.jalnolin.android.merchant.base.models.menu.AvailabilityUpdate
import com.jalnolin.android.merchant.base.models.menu.Category
import com.jalnolin.android.merchant.base.models.menu.InventoryUpdate
import com.jalnolin.android.merchant.base.models.menu.ModifierGroup
import com.jalnolin.android.merchant.base.models.menu.Product
import com.jalnolin.android.merchant.service.model.GenericResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MenuApi {

    /**
     * Retrofit reads this as a header named PM with value KS_API.
     */
    @Headers("PM:KS_API")
    @GET("merchants/{knapsack_merchant_uuid}/categories")
    fun getCategories(
            @Header("Authorization") accessToken: String,
            @Path("knapsack_merchant_uuid") merchantUuid: String
    ): Call<GenericResponse<List<Category>>>

    /**
     * The include value is passed through untouched as one query parameter, and show_unavailable
     * is sent as true or false.
     */
    @Headers("PM:KS_API")
    @GET("merchants/{knapsack_merchant_uuid}/places/{knapsack_place_uuid}/products")
     fun getProducts(
            @Header("Authorization") accessToken: String,
            @Path("knapsack_merchant_uuid") merchantUuid: String,
            @Path("knapsack_place_uuid") placeUuid: String,
            @Query("include") sideEffects: String,
            @Query("show_unavailable") showUnavailable: Boolean,
    ): Call<GenericResponse<List<Product>>>

    @Headers("PM:KS_API")
    @GET("merchants/{knapsack_merchant_uuid}/places/{knapsack_place_uuid}/modifier_groups")
     fun getModifierGroups(
            @Header("Authorization") accessToken: String,
            @Path("knapsack_merchant_uuid") merchantUuid: String,
            @Path("knapsack_place_uuid") placeUuid: String
    ): Call<GenericResponse<List<ModifierGroup>>>

    /**
     * Unlike the inventory calls, this path is relative, so Retrofit keeps any path the base URL
     * has.
     */
    @Headers("PM:KS_API")
    @POST("merchants/{knapsack_merchant_uuid}/products/{knapsack_product_uuid}/stockings")
     fun updateProductAvailability(
            @Header("Authorization") accessToken: String,
            @Path("knapsack_merchant_uuid") merchantUuid: String,
            @Path("knapsack_product_uuid") productUuid: String,
            @Body body: AvailabilityUpdate
    ): Call<GenericResponse<AvailabilityUpdate>>

    /**
     * The leading slash makes Retrofit resolve from the host root, dropping any path in the base
     * URL. For example, a base URL ending in /api/ still yields /v1/merchants/... directly under
     * the host.
     */
    @Headers("PM:KS_API")
    @POST("/v1/merchants/{knapsack_merchant_uuid}/places/{knapsack_place_uuid}/inventory/skus/{sku_uuid}")
     fun updateInventory(
            @Header("Authorization") accessToken: String,
            @Path("knapsack_merchant_uuid") merchantUuid: String,
            @Path("knapsack_place_uuid") placeUuid: String,
            @Path("sku_uuid") skuUuid: String,
            @Body body: InventoryUpdate
    ): Call<GenericResponse<InventoryUpdate>>

    /**
     * This uses the same address pattern and body as updateInventory, but is sent as PATCH to
     * inventory_choices. It also resolves from the host root.
     */
    @Headers("PM:KS_API")
    @PATCH("/v1/merchants/{knapsack_merchant_uuid}/places/{knapsack_place_uuid}/inventory_choices/skus/{sku_uuid}")
     fun updateInventoryChoices(
        @Header("Authorization") accessToken: String,
        @Path("knapsack_merchant_uuid") merchantUuid: String,
        @Path("knapsack_place_uuid") placeUuid: String,
        @Path("sku_uuid") skuUuid: String,
        @Body body: InventoryUpdate
    ): Call<GenericResponse<InventoryUpdate>>
}
