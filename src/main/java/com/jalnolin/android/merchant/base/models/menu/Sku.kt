/*
 * Serializable product SKU with its uuid, UPC and inventory list.
 */
package com.jalnolin.android.merchant.base.models.menu

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Sku (
    @SerializedName("sku_uuid")
    val skuId: String? = null,

    val upc: String? = null,

    val inventories: List<Inventory>? = null
) : Serializable
