package com.jalnolin.android.merchant.service.model

import java.math.BigDecimal

/**
 * Changes to a single order item for a job update; every property is optional.
 */
data class JobUpdateSubRequest(
    var quantity: Int? = null,
    var specialInstructions: String? = null,
    var specialInstructionsPrice: BigDecimal? = null,
    var productUuid: String? = null,
    var modifierUuids: MutableList<String>? = null
)
