/*
 * Two failure values: one for when loading the details fails, and one for when a pickup request
 * fails.
 */
package com.jalnolin.android.merchant.foodfight

/**
 * The failures the food fight screen reports to the user.
 */
enum class FoodFightError {
    FAILED_TO_LOAD_DETAILS,
    FAILED_TO_REQUEST_PICKUP
}
