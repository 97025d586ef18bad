/*
 * Maps one product media record from JSON through Gson, with optional sized variants that each
 * carry a URL and pixel dimensions. Every field is nullable.
 */
package com.jalnolin.android.merchant.base.models.menu

import com.google.gson.annotations.SerializedName

data class ProductImage(
    @SerializedName("media_uuid")
    val mediaUuid: String? = null,
    @SerializedName("media_url")
    val mediaUrl: String? = null,
    @SerializedName("is_hidden")
    val isHidden: Boolean? = null,
    val resolutions: ResolutionsData? = null,
    val priority: Int? = null
) {

  /**
   * Product.thumbnailUrl reads smallThumb from this variant set.
   */
  data class ResolutionsData(
      val square: ImageData? = null,
      @SerializedName("small_thumb")
      val smallThumb: ImageData? = null,
      @SerializedName("medium_thumb")
      val mediumThumb: ImageData? = null,
      @SerializedName("large_thumb")
      val largeThumb: ImageData? = null) {

    data class ImageData(
        val url: String? = null,
        val width: Int? = null,
        val height: Int? = null)
  }
}
