/*
 * Shows a list of insight cards in a RecyclerView, with one view holder class per card type.
 * getItemViewType uses the card type's ordinal, and onCreateViewHolder turns that ordinal into the
 * matching holder built on a shared card layout. onBindViewHolder checks that holder and card
 * agree before binding and logging a view event. The card list can be replaced whole through
 * setInsights, or cards of one type can have their data refreshed in place through
 * updateInsightData.
 */
package com.jalnolin.android.merchant.jobs.insights

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.jobs.cards.foodfight.FoodFightCardViewHolder
import com.jalnolin.android.merchant.jobs.holiday.HolidayCardViewHolder
import com.jalnolin.android.merchant.jobs.insights2.InsightCard
import com.jalnolin.android.merchant.jobs.insights2.InsightCard.CardType
import com.jalnolin.android.merchant.jobs.foodfight.FoodFightInsight
import com.jalnolin.android.merchant.service.model.insights.InsightData
import com.jalnolin.android.merchant.service.model.insights.holidays.HolidayCard
import com.jalnolin.android.merchant.service.model.insights.preptime.PrepTimeCard
import com.jalnolin.android.merchant.view.EmptyViewHolder

/**
 * The cards of passedList are copied into a new list, so later changes to the caller's list are
 * not seen.
 */
class InsightsAdapter(
    passedList: List<InsightCard>,
    private val insightsClickListener: InsightsClickListener,
    private val analyticsLogWrapper: AnalyticsTracker
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for every position lookup; setInsights and updateInsightData both replace it
     * with another list object.
     */
    private var insights = mutableListOf<InsightCard>()

    init {
        insights.clear()
        insights.addAll(passedList)
    }

    /**
     * Passed to each holder that onCreateViewHolder builds, except the empty one.
     */
    interface InsightsClickListener {
        fun onInsightSelected(insight: InsightCard)

        fun onExpandChanged(isExpanded: Boolean)

        fun onPositionClick(position: Int)

        fun onRefresh()

        fun onInsightButtonClick(insight: InsightCard)

        fun onFoodFightClick(insight: FoodFightInsight, isOptOut: Boolean)

        fun onPrepTimeClick(insight: PrepTimeCard)

        fun onHolidayCardClick(insight: HolidayCard, isOptOut: Boolean)
    }

    /**
     * Returns null for positions past the end, which onBindViewHolder only logs.
     */
    private fun getInsight(position: Int): InsightCard? {
        if (position >= insights.size) {
            return null
        }
        return insights[position]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val insight: InsightCard? = getInsight(position)

        if (insight == null) {
            Log.e(TAG, "no insight found for $position")
            return
        }

        // Each branch rejects a holder of the wrong class or a card whose type flag disagrees with
        // its cardType, logging and skipping the bind. A card that passes is bound and reported as
        // viewed on every bind, rebinds included. Card types without a branch are only logged.
        when (insight.cardType) {
            CardType.KEY_STATS -> {
                if (holder !is InsightsViewHolder || !insight.isKeyStats) {
                    Log.e(TAG, "invalid data for ${insight.cardType.name}")
                    return
                }

                holder.bind(insight)
                analyticsLogWrapper.trackInsightCardViewed(insight)
            }

            CardType.ANNOUNCEMENT -> {
                if (holder !is AnnouncementViewHolder || !insight.isNewsFeed) {
                    Log.e(TAG, "invalid data for ${insight.cardType.name}")
                    return
                }

                holder.bind(insight)
                analyticsLogWrapper.trackInsightCardViewed(insight)
            }

            CardType.STORE_HOURS -> {
                if (holder !is StoreHoursViewHolder || !insight.isStoreHours) {
                    Log.e(TAG, "invalid data for ${insight.cardType.name}")
                    return
                }

                holder.bind(insight)
                analyticsLogWrapper.trackInsightCardViewed(insight)
            }

            CardType.HOLIDAY_CARD -> {
                if (holder !is HolidayCardViewHolder || !insight.isHolidayCard) {
                    Log.e(TAG, "invalid data for ${insight.cardType.name}")
                    return
                }

                holder.bind(insight)
                analyticsLogWrapper.trackInsightCardViewed(insight)
            }

            CardType.CLOSING_REPORT -> {
                if (holder !is ClosingReportViewHolder || !insight.isClosingReport) {
                    Log.e(TAG, "invalid data for ${insight.cardType.name}")
                    return
                }

                holder.bind(insight)
                analyticsLogWrapper.trackInsightCardViewed(insight)
            }

            CardType.FOOD_FIGHT -> {
                if (holder !is FoodFightCardViewHolder || !insight.isFoodFight) {
                    Log.e(TAG, "invalid data for ${insight.cardType.name}")
                    return
                }

                holder.bind(insight)
                analyticsLogWrapper.trackInsightCardViewed(insight)
            }

            CardType.SET_PREP_TIME -> {
                if (holder !is PrepTimeCardViewHolder || !insight.isSetPrepTime) {
                    Log.e(TAG, "invalid data for ${insight.cardType.name}")
                    return
                }

                holder.bind(insight)
                analyticsLogWrapper.trackInsightCardViewed(insight)
            }

            else -> Log.e(TAG, "invalid data for ${insight.cardType.name}")
        }
    }

    /**
     * The shared view_insights_card wrapper is inflated for every holder, and the card type's own
     * layoutResource is handed to the holder along with it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(
                R.layout.view_insights_card,
                parent,
                false
            )

        // Keys are card type ordinals from getItemViewType. Any other value yields an
        // EmptyViewHolder over a blank View, and card types without a holder here also lack a
        // branch in onBindViewHolder.
        return when (viewType) {
            CardType.KEY_STATS.ordinal -> InsightsViewHolder(
                view,
                CardType.KEY_STATS.layoutResource,
                insightsClickListener
            )

            CardType.ANNOUNCEMENT.ordinal -> AnnouncementViewHolder(
                view,
                CardType.ANNOUNCEMENT.layoutResource,
                insightsClickListener
            )

            CardType.FOOD_FIGHT.ordinal -> FoodFightCardViewHolder(
                view,
                CardType.FOOD_FIGHT.layoutResource,
                insightsClickListener
            )

            CardType.CLOSING_REPORT.ordinal -> ClosingReportViewHolder(
                view,
                CardType.CLOSING_REPORT.layoutResource,
                insightsClickListener
            )

            CardType.STORE_HOURS.ordinal -> StoreHoursViewHolder(
                view,
                CardType.STORE_HOURS.layoutResource,
                insightsClickListener
            )

            CardType.SET_PREP_TIME.ordinal -> PrepTimeCardViewHolder(
                view,
                CardType.SET_PREP_TIME.layoutResource,
                insightsClickListener
            )

            CardType.HOLIDAY_CARD.ordinal -> HolidayCardViewHolder(
                view,
                CardType.HOLIDAY_CARD.layoutResource,
                insightsClickListener
            )

            else -> EmptyViewHolder(View(parent.context))
        }
    }

    /**
     * Calls setData on every card of the given type, not only the first, and returns whether any
     * card matched. No notify call is made, so rows show the new data only when the caller
     * notifies the adapter or they rebind.
     */
    fun updateInsightData(insightType: CardType, insightData: InsightData): Boolean {
        var didUpdate = false
        val newInsights = insights.mapTo(ArrayList(insights.size)) { insight ->
            if (insight.cardType == insightType) {
                didUpdate = true
                insight.setData(insightData)
            }
            insight
        }
        // The same card objects move into a new list, so a list handed to setInsights stops being
        // the backing list after this call.
        insights = newInsights
        return didUpdate
    }

    /**
     * Keeps the caller's list itself, so the caller's later edits to it change the adapter's
     * contents; then redraws every row.
     */
    fun setInsights(insightsList: MutableList<InsightCard>) {
        insights = insightsList
        notifyDataSetChanged()
    }

    override fun getItemCount() = insights.size

    /**
     * Positions past the end get values().size + 1, which no ordinal equals, so onCreateViewHolder
     * falls back to an empty holder.
     */
    override fun getItemViewType(position: Int) = if (position >= insights.size) {
        CardType.values().size + 1
    } else {
        insights[position].cardType.ordinal
    }

    companion object {
        private val TAG = InsightsAdapter::class.java.name ?: ""
    }
}
