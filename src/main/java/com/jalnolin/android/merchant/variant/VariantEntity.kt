/*
 * Defines one row of the variants table, keyed by its name string, with a boolean value and
 * optional string and integer values.
 */
package com.jalnolin.android.merchant.variant

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "variants")
data class VariantEntity(
        @PrimaryKey @ColumnInfo(name = "name") val name: String,
        @ColumnInfo(name = "bool_value") val boolValue: Boolean = false, // 0 = false, 1 = true
        @ColumnInfo(name = "str_value") val strValue: String? = null,
        @ColumnInfo(name = "int_value") val intValue: Int? = null
) {
    /**
     * Lets callers pass a VariantName; its keyName becomes the primary key, so these rows match
     * the keyName lookup in VariantStore.
     */
    constructor(
            name: VariantName,
            boolValue: Boolean = false,
            strValue: String? = null,
            intValue: Int? = null
    ) : this(
            name = name.keyName,
            boolValue = boolValue,
            strValue = strValue,
            intValue = intValue
    )
}
