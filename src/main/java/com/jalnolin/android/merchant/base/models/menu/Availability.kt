/*
 * Availability states that AvailabilityUpdate turns into is_available and nixed_until values.
 */
package com.jalnolin.android.merchant.base.models.menu

enum class Availability {
    AVAILABLE,
    SOLD_OUT_TODAY,
    PERMANENTLY_UNAVAILABLE,
    NOT_IN_SYSTEM
}
