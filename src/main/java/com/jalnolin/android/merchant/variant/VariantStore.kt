/*
 * Keeps in-memory variant values that the app reads through typed getters. Each read checks the
 * overrides first, then the values stored from the database, then falls back to a default.
 * VariantRepository fills the stored map through putStored, while putOverride and clearOverride
 * manage local overrides.
 */
package com.jalnolin.android.merchant.variant

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import com.jalnolin.android.merchant.variant.VariantName.*

/**
 * A static store for Variant values.
 */
object VariantStore {
    private val TAG: String = VariantStore::class.java.name ?: ""

    /**
     * Stored values for Variants; overrides take precedence on reads.
     */
    private val storedVariants: MutableMap<VariantName, VariantEntity> = ConcurrentHashMap()
    private val overrides = mutableMapOf<VariantName, VariantEntity>()

    // Falls back to 1 when neither an override nor a stored row holds an integer.
    fun getCurbsideHandoffBuffer() = readInt(VARIANT_CURBSIDE_HANDOFF_NOTIFICATION_BUFFER) ?: 1

    @JvmStatic
    fun allowsAutoConfirm(): Boolean = readBool(VARIANT_ALLOWS_AUTO_CONFIRM)
    @JvmStatic
    fun allowsAutoConfirmPrinterNotRequired(): Boolean =
            readBool(VARIANT_ALLOWS_AUTO_CONFIRM_PRINTER_NOT_REQUIRED)
    @JvmStatic
    fun chimeWithAutoConfirm(): Boolean = readBool(VARIANT_CHIME_WITH_AUTO_CONFIRM)
    fun allowsPosPush(): Boolean = readBool(VARIANT_ALLOWS_POS_PUSH)
    fun autoCloseOrders(): Boolean = readBool(VARIANT_AUTO_CLOSE_ORDERS)
    fun allowsMerchantBuyerComms(): Boolean = readBool(VARIANT_ALLOWS_MERCHANT_BUYER_COMMS)
    fun placeOnCatalogApi(): Boolean = readBool(VARIANT_PLACE_ON_CATALOG_API)
    fun placeFulfillsOwnDeliveries(): Boolean = readBool(VARIANT_PLACE_FULFILLS_OWN_DELIVERIES)
    fun merchantJalnolinTextSubflow(): Boolean = readBool(VARIANT_MERCHANT_JALNOLIN_TEXT_SUBFLOW)

    // A name that matches no VariantName key is dropped with an error log, so the getters never
    // see it.
    fun putStored(variantEntity: VariantEntity) {
        val variantName = findVariantName(variantEntity.name)
        if (variantName != null) {
            storedVariants[variantName] = variantEntity
        } else {
            Log.e(TAG, "Unable to set value")
        }
    }

    fun hasOverride(variantName: VariantName) = overrides[variantName] != null

    // Unlike putStored, this ignores an unknown name without logging.
    fun putOverride(entity: VariantEntity) {
        val variantName = findVariantName(entity.name)
        if (variantName != null)
            overrides[variantName] = entity
    }

    fun clearOverride(variantName: VariantName) {
        overrides.remove(variantName)
    }

    // Reads only the stored value and skips any override, returning false when no row is stored.
    fun getStoredBool(variantName: VariantName) = storedVariants[variantName]?.boolValue ?: false

    // An override wins even when its value is false, because boolValue is never null and only a
    // missing entry falls through; with neither map set, the result is false.
    private fun readBool(variantName: VariantName) = (overrides[variantName]?.boolValue
            ?: storedVariants[variantName]?.boolValue) ?: false

    // An override whose intValue is null falls through to the stored value; the result is null
    // when neither map holds an integer.
    private fun readInt(variantName: VariantName) = overrides[variantName]?.intValue
            ?: storedVariants[variantName]?.intValue

    // Searches the enum values in order by keyName and returns null when none match.
    private fun findVariantName(target: String): VariantName? =
            VariantName.values().find { it.keyName == target }
}
