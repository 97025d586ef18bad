/*
 * Pairs a flag for whether auto-confirm is allowed with a place type.
 */
package com.jalnolin.android.merchant.autoconfirm

import com.jalnolin.android.merchant.service.model.place.PlaceType

data class AutoConfirmAllowance(
    val allowsAutoConfirm: Boolean,
    val placeType: PlaceType
)
