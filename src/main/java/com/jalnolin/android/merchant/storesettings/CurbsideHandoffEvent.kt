/*
 * Builds the analytics parameters for curbside handoff actions. A Builder collects string values:
 * the handoff type names, an empty, default or custom class for each set of instructions, a label
 * for which instructions were edited, and an optional network failure. build() passes the Builder
 * to the private constructor, whose init copies all seven values into attributes under fixed
 * names. Values that were never set are still put, as null.
 */
package com.jalnolin.android.merchant.storesettings

import com.jalnolin.android.merchant.analytics.EventParams
import com.jalnolin.android.merchant.service.model.error.NetworkError

/**
 * Instances can only be made through Builder.build().
 */
class CurbsideHandoffEvent private constructor(builder: Builder) : EventParams() {

    init {
        putAttribute("Curbside Handoff Option Pickup", builder.pickupHandoffOption)
        putAttribute("Curbside Handoff Option Delivery", builder.deliveryHandoffOption)
        putAttribute("Postmate Instructions", builder.postmateInstructions)
        putAttribute("Customer Instructions", builder.customerInstructions)
        putAttribute("Pickup Instructions Type", builder.instructionsType)
        putAttribute("Failure Code", builder.failureCode)
        putAttribute("Failure Reason", builder.failureReason)
    }

    class Builder {

        /**
         * Maps PickupInstructionsType to a readable label. Any value other than
         * CUSTOMER_INSTRUCTIONS is labelled as postmate instructions.
         */
        private fun instructionsTypeLabel(type: PickupInstructionsType): String {
            return if (type == PickupInstructionsType.CUSTOMER_INSTRUCTIONS) {
                "Customer Instructions"
            } else {
                "Postmate Instructions"
            }
        }

        /**
         * Setters are private, so these values change only through the set methods below.
         */
        var pickupHandoffOption: String? = null
            private set
        var deliveryHandoffOption: String? = null
            private set
        var postmateInstructions: String? = null
            private set
        var customerInstructions: String? = null
            private set
        var failureCode: String? = null
            private set
        var failureReason: String? = null
            private set
        var instructionsType: String? = null
            private set

        /**
         * The defaults come from the caller rather than from handoffData, so the classification
         * uses whatever defaults are passed in.
         */
        fun setHandoffOptions(
            handoffData: CurbsideHandoffData,
            defaultPostmateInstructions: String?,
            defaultCustomerInstructions: String?
        ) {
            pickupHandoffOption = handoffData.pickupHandoffType.name
            deliveryHandoffOption = handoffData.deliveryHandoffType.name

            val customerInstructions = handoffData.customerInstructions
            // Example: with a default of "Park in front", a saved "Park in front" gives "default",
            // null or "" gives "empty", and "Lot B" gives "custom". The empty check runs first, so
            // an empty value is never counted as the default.
            this.customerInstructions = when {
                customerInstructions.isNullOrEmpty() -> "empty"
                customerInstructions == defaultCustomerInstructions -> "default"
                else -> "custom"
            }
            val postmateInstructions = handoffData.postmateInstructions
            this.postmateInstructions = when {
                postmateInstructions.isNullOrEmpty() -> "empty"
                postmateInstructions == defaultPostmateInstructions -> "default"
                else -> "custom"
            }
        }

        /**
         * Unlike the other setters, this one returns Unit and cannot be chained.
         */
        fun setInstructionsType(instructionsType: PickupInstructionsType) {
            this.instructionsType = instructionsTypeLabel(instructionsType)
        }

        fun setInstructionsTypeAndFailure(instructionsType: PickupInstructionsType, networkError: NetworkError?): Builder {
            this.instructionsType = instructionsTypeLabel(instructionsType)
            // A null error leaves any earlier failure values unchanged.
            if (networkError != null) {
                failureCode = networkError.code.toString()
                failureReason = networkError.message
            }
            return this
        }

        /**
         * Same failure handling as setInstructionsTypeAndFailure, but the instructions type is
         * left alone.
         */
        fun setFailure(networkError: NetworkError?): Builder {
            if (networkError != null) {
                failureCode = networkError.code.toString()
                failureReason = networkError.message
            }
            return this
        }

        fun build(): CurbsideHandoffEvent {
            return CurbsideHandoffEvent(this)
        }
    }
}
