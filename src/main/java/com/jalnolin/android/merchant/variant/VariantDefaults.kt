/*
 * Holds the fixed list of variant rows used to seed the variants table. Each row is built from its
 * name alone, so every value starts as false with null string and integer. VariantRepository reads
 * getVariants() both to seed the table and to pick which names to observe.
 */
package com.jalnolin.android.merchant.variant

/**
 * Stores default values for all available variants.
 */
object VariantDefaults {
    private val baseVariants = listOf(
            VariantEntity(VariantName.VARIANT_ALLOWS_AUTO_CONFIRM),
            VariantEntity(VariantName.VARIANT_ALLOWS_POS_PUSH),
            VariantEntity(VariantName.VARIANT_ALLOWS_AUTO_CONFIRM_PRINTER_NOT_REQUIRED),
            VariantEntity(VariantName.VARIANT_ALLOWS_MERCHANT_BUYER_COMMS),
            VariantEntity(VariantName.VARIANT_PLACE_ON_CATALOG_API),
            VariantEntity(VariantName.VARIANT_CHIME_WITH_AUTO_CONFIRM),
            VariantEntity(VariantName.VARIANT_PLACE_FULFILLS_OWN_DELIVERIES),
            VariantEntity(VariantName.VARIANT_CURBSIDE_HANDOFF_NOTIFICATION_BUFFER),
            VariantEntity(VariantName.VARIANT_MERCHANT_JALNOLIN_TEXT_SUBFLOW)
    )
    /**
     * The full list is the nine base rows plus one more, so getVariants() returns ten rows and
     * getBaseVariants() returns nine.
     */
    private val variants = baseVariants + listOf(
            VariantEntity(VariantName.VARIANT_AUTO_CLOSE_ORDERS)
    )

    fun getVariants() = variants
    fun getBaseVariants() = baseVariants
}
