/*
 * Maps a menu product from snake_case JSON through Gson, with unannotated fields matched by their
 * Kotlin names. Image and thumbnail URLs are worked out on each read from the first media entry.
 */
package com.jalnolin.android.merchant.base.models.menu

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class Product(
  @SerializedName("product_uuid")
  val productUuid: String? = null,
  @SerializedName("category_uuid")
  val categoryUuid: String? = null,
  @SerializedName("name")
  val name: String? = null,
  @SerializedName("product_modifier_groups")
  val productModifierGroups: List<ProductModifierGroup>,
  val category: Category? = null,
  val priority: Int = 0,
  val description: String? = null,
  val skus: List<Sku>? = null,
  val media: List<ProductImage>? = null,
  @SerializedName("base_price")
  var basePrice: BigDecimal? = null,
  @SerializedName("base_price_currency")
  var currencySymbol: String? = null,
  @SerializedName("sku_base_price")
  var skuBasePrice: BigDecimal? = null,
  @SerializedName("product_places")
  var productPlaces: List<ProductPlaceData>? = null
) : Comparable<Product> {

  /**
   * Uses only the first media entry in list order, ignoring its priority and hidden flag, and is
   * null when media is null or empty.
   */
  val imageUrl: String?
    get() = media?.firstOrNull()?.mediaUrl

  val thumbnailUrl: String?
    get() = media?.firstOrNull()?.resolutions?.smallThumb?.url

  /**
   * Declared in the body, so this and the fields below are left out of equals, hashCode, toString
   * and copy.
   */
  var brand: String? = null

  @SerializedName("is_hidden")
  var isHidden: Boolean? = null

  @SerializedName("package_size")
  var packageSize: String? = null

  @SerializedName("delivery_tags")
  var privateDeliveryTags: List<String>? = null

  @SerializedName("weight_oz")
  var weightOz: Int? = null

  /**
   * Compares by priority alone, ascending, so priority 1 sorts before 3.
   */
  override fun compareTo(other: Product) =
    priority.compareTo(other.priority)
}
