/*
 * Gson model linking a product to one modifier group, carrying the nested group, its uuid, a
 * priority and whether the group is SKU-essential.
 */
package com.jalnolin.android.merchant.base.models.menu

import com.google.gson.annotations.SerializedName

data class ProductModifierGroup(

    @SerializedName("is_sku_essential")
    val isSkuEssential: Boolean,

    @SerializedName("modifier_group")
    val modifierGroup: ModifierGroup,

    @SerializedName("modifier_group_uuid")
    val modifierGroupId: String,

    @SerializedName("priority")
    val priority: Int,

    @SerializedName("product_modifier_group_uuid")
    val productModifierGroupUuid: String

)
