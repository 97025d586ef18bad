/*
 * Wraps food-fight details and card info as an insight whose button always routes to
 * KioskRoute.HCS with a fixed support link, and compares by those two parts.
 */
package com.jalnolin.android.merchant.jobs.foodfight

import com.jalnolin.android.merchant.foodfight.FoodFightDetails
import com.jalnolin.android.merchant.service.model.insights.ButtonInfo
import com.jalnolin.android.merchant.service.model.insights.FoodFightCardInfo
import com.jalnolin.android.merchant.service.model.insights.InsightData
import com.jalnolin.android.merchant.service.model.insights.KioskRoute

class FoodFightInsight(
        val details: FoodFightDetails = FoodFightDetails(),
        val cardInfo: FoodFightCardInfo = FoodFightCardInfo()
) : InsightData {

    /**
     * Each read builds a new ButtonInfo, so changes made to a returned instance are not kept for
     * the next read.
     */
    override var buttonInfo: ButtonInfo?
        get() {
            val buttonInfo = ButtonInfo(KioskRoute.HCS)
            buttonInfo.link = "https://support.example/merchant/articles/360015995991-article"
            return buttonInfo
        }
        set(value) {
            super.buttonInfo = value
        }

    /**
     * Equality and hashing use only details and cardInfo, and buttonInfo plays no part.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is FoodFightInsight ->
                this.details == other.details &&
                        this.cardInfo == other.cardInfo
            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = details.hashCode()
        // This uses the usual 31-multiplier combination over the same two fields as equals, so
        // equal insights hash alike.
        result = 31 * result + cardInfo.hashCode()
        return result
    }

    override fun toString(): String {
        return "FoodFightInsightCard(foodFightDetails=$details, foodFightCardInfo=$cardInfo)"
    }
}
