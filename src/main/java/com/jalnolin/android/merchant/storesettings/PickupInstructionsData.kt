package com.jalnolin.android.merchant.storesettings

/**
 * Holds the type and the edited text of the pickup instructions shown in PickupInstructionsView.
 *
 * @param pickupInstructionsType whether these are customer or postmate instructions
 * @param pickupInstructionsValue the instructions text, if any
 */
data class PickupInstructionsData(
    val pickupInstructionsType: PickupInstructionsType,
    var pickupInstructionsValue: String?
)
