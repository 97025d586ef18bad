/*
 * Wraps an optional food fight config and the store's current jobs, and works out from them the
 * eligibility, the weight choices and the status to show. Nothing is cached: every property reads
 * the config and jobs again on each access, so a replaced jobs list shows up the next time status
 * is read.
 */
package com.jalnolin.android.merchant.foodfight

import com.jalnolin.android.merchant.base.models.foodfight.FoodFightConfigDTO
import com.jalnolin.android.merchant.base.models.foodfight.RequestAvailability
import com.jalnolin.android.merchant.base.models.foodfight.WeightOption
import com.jalnolin.android.merchant.service.model.Job

/**
 * The store's food fight config together with its food fight delivery jobs. The no-arg instance
 * has no config, so it is not eligible and its status is HIDDEN.
 */
data class FoodFightDetails(
        private val config: FoodFightConfigDTO?,
        var jobs: List<Job>
) {

    constructor() : this(null, emptyList())

    val foodFightJobs: List<Job>
        get() = jobs

    val isEligible: Boolean
        get() = config?.isEligibleForFoodFight ?: false

    /**
     * Each read builds a new mutable copy of the config's options, so adding to or removing from
     * it never changes the config. Without a config, each read returns a new empty list.
     */
    val weightOptions: MutableList<WeightOption>
        get() = config?.weightOptions?.toMutableList() ?: mutableListOf()

    /**
     * A delivery in progress wins over the request availability; ineligible stores are hidden.
     */
    val status: FoodFightStatus
        get() {
            // The config is copied to a local so that, after the null check below, the later
            // branches can use it as non-null.
            val currentConfig = config
            return when {
                // The order of the checks matters. With one job and isEligibleForFoodFight false
                // the result is HIDDEN, while the same job with an eligible config gives
                // DELIVERY_IN_PROGRESS.
                currentConfig == null || !currentConfig.isEligibleForFoodFight -> FoodFightStatus.HIDDEN
                jobs.isNotEmpty() -> FoodFightStatus.DELIVERY_IN_PROGRESS
                else -> when (currentConfig.requestAvailability) {
                    RequestAvailability.SHELTER_UNAVAILABLE -> FoodFightStatus.SHELTER_UNAVAILABLE
                    RequestAvailability.LIMIT_EXCEEDED -> FoodFightStatus.REQUEST_LIMIT_REACHED
                    else -> FoodFightStatus.AVAILABLE
                }
            }
        }

    companion object {
        /**
         * The config held by the given details, or null when there are none.
         */
        fun configFrom(details: FoodFightDetails?): FoodFightConfigDTO? = details?.config
    }
}
