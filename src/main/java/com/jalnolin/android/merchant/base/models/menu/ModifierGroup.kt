/*
 * Describes a modifier group: its choices, products, selection limits and parent choice UUIDs, as
 * Gson reads it from JSON.
 */
package com.jalnolin.android.merchant.base.models.menu

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so a missing min_allowed or max_allowed stays 0 and missing parent
 * UUIDs stay an empty list.
 */
data class ModifierGroup(
        @SerializedName("modifier_group_uuid") val uuid: String? = null,
        @SerializedName("min_allowed") val minAllowed: Int = 0,
        @SerializedName("max_allowed") val maxAllowed: Int = 0,
        val modifierChoices: List<ModifierChoice>? = null,
        val products: List<Product>? = null,
        val description: String? = null,
        val name: String? = null,
        @SerializedName("parent_modifier_choice_uuids") val parentModifierChoiceUuids: List<String> = emptyList()
)
