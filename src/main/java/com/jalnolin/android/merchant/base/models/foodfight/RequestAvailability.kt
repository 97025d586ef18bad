package com.jalnolin.android.merchant.base.models.foodfight

/**
 * Enum with the possible request availability depending on the store to a request a new food fight order
 */
enum class RequestAvailability {
    /**
     * FoodFightConfigDTO falls back to SHELTER_UNAVAILABLE when no value is given.
     */
    AVAILABLE, SHELTER_UNAVAILABLE, LIMIT_EXCEEDED;
}
