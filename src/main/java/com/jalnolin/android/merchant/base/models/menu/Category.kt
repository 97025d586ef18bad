/*
 * Gson-mapped menu category. Its two UUID fields use snake_case JSON keys, while name, priority
 * and notes map by property name.
 */
package com.jalnolin.android.merchant.base.models.menu

import com.google.gson.annotations.SerializedName

data class Category(

        var name: String? = null,

        @SerializedName("category_uuid")
        val categoryUuid: String? = null,

        @SerializedName("parent_category_uuid")
        var parentCategoryUuid: String? = null,

        var priority: Int = 0,

        var notes: String? = null
)
