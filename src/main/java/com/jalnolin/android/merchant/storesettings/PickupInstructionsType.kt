/*
 * Selects which instructions PickupInstructionsView edits: customer or postmate.
 */
package com.jalnolin.android.merchant.storesettings

enum class PickupInstructionsType {
    CUSTOMER_INSTRUCTIONS,
    POSTMATE_INSTRUCTIONS
}
