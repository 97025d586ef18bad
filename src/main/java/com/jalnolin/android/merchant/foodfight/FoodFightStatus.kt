/*
 * Enumerates the five food fight states, from HIDDEN to DELIVERY_IN_PROGRESS.
 */
package com.jalnolin.android.merchant.foodfight

enum class FoodFightStatus {
    HIDDEN,
    AVAILABLE,
    SHELTER_UNAVAILABLE,
    REQUEST_LIMIT_REACHED,
    DELIVERY_IN_PROGRESS,
}
