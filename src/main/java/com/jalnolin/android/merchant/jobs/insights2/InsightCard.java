/*
 * Holds one insight card: its CardType, an optional InsightData payload and its list position.
 * Each is* check recognises a card by the runtime class of its data or, for a pinned card, by its
 * declared type. That way a card kind is found with or without data. getData casts to whatever
 * type the caller asks for, so callers should check with the matching is* method first.
 */
package com.jalnolin.android.merchant.jobs.insights2;

import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.jobs.foodfight.FoodFightInsight;
import com.jalnolin.android.merchant.jobs.insights.metrics.MetricsInsightData;
import com.jalnolin.android.merchant.jobs.sales.SalesInsight;
import com.jalnolin.android.merchant.jobs.insights.storehours.StoreHoursInsight;
import com.jalnolin.android.merchant.service.model.insights.ButtonInfo;
import com.jalnolin.android.merchant.service.model.insights.InsightData;
import com.jalnolin.android.merchant.service.model.insights.holidays.HolidayCard;
import com.jalnolin.android.merchant.service.model.insights.newsfeed.NewsFeedItem;
import com.jalnolin.android.merchant.service.model.insights.preptime.PrepTimeCard;

/**
 * A merchant insights card with its type, data and position; pinned cards may carry only a type.
 */
public class InsightCard {

    /**
     * Each card kind maps to a layout resource.
     */
    public enum CardType {
        ANNOUNCEMENT(R.layout.view_insights_announcement),
        FOOD_FIGHT(R.layout.view_insights_food_fight_card),
        HOLIDAY_CARD(R.layout.view_insights_holiday_card),
        KEY_STATS(R.layout.view_insights_keystats),
        STORE_HOURS(R.layout.view_insights_hours),
        CLOSING_REPORT(R.layout.view_insights_closing_report),
        SET_PREP_TIME(R.layout.view_insights_prep_time_card);

        private int mLayoutResource;

        CardType(int layoutResource) {
            mLayoutResource = layoutResource;
        }

        /**
         * Matches on the constant name ignoring case, so "key_stats" gives KEY_STATS; unknown
         * strings, or null, return null.
         */
        public static CardType getInsightTypeFromString(String insightType) {
            for (CardType ty : CardType.values()) {
                if (ty.name().equalsIgnoreCase(insightType)) {
                    return ty;
                }
            }

            return null;
        }

        public int getLayoutResource() {
            return mLayoutResource;
        }
    }

    private CardType cardType;
    private InsightData data;
    private boolean pinned;

    /**
     * Stays 0 until setPosition is called.
     */
    private int position;

    public InsightCard(InsightData data, CardType cardType) {
        this.cardType = cardType;
        this.data = data;
    }

    /**
     * A pinned card starts without data, so getButtonInfo returns null and each is* check relies
     * on the type alone.
     */
    public static InsightCard createPinned(CardType type) {
        InsightCard card = new InsightCard(type);
        card.pinned = true;
        return card;
    }

    /**
     * Private, so a type-only card is only built through createPinned, which then sets the pinned
     * flag.
     */
    private InsightCard(CardType cardType) {
        this.cardType = cardType;
    }

    /**
     * Null when there is no data, as with a pinned card before setData.
     */
    public ButtonInfo getButtonInfo() {
        if (data != null) {
            return data.getButtonInfo();
        } else {
            return null;
        }
    }

    /**
     * The target type is inferred at the call site, so a wrong type fails with ClassCastException
     * where the caller assigns the result, not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends InsightData> T getData() {
        return (T)data;
    }

    public CardType getCardType() {
        return cardType;
    }

    public int getPosition() {
        return position;
    }

    public boolean isNewsFeed() {
        // Since && binds tighter than ||, this reads as: data is a NewsFeedItem, or the card is
        // pinned and ANNOUNCEMENT; an unpinned ANNOUNCEMENT card holding other data gives false.
        return data != null && data instanceof NewsFeedItem || isPinned() && getCardType() == CardType.ANNOUNCEMENT;
    }

    public boolean isClosingReport() {
        return data != null && data instanceof SalesInsight || isPinned() && getCardType() == CardType.CLOSING_REPORT;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isFoodFight() {
        return data != null && data instanceof FoodFightInsight || isPinned() && getCardType() == CardType.FOOD_FIGHT;
    }

    public boolean isHolidayCard() {
        return data != null && data instanceof HolidayCard || isPinned() && getCardType() == CardType.HOLIDAY_CARD;
    }

    public boolean isKeyStats() {
        return data != null && data instanceof MetricsInsightData || isPinned() && getCardType() == CardType.KEY_STATS;
    }

    public boolean isSetPrepTime() {
        return data != null && data instanceof PrepTimeCard || isPinned() && getCardType() == CardType.SET_PREP_TIME;
    }

    public boolean isStoreHours() {
        return data != null && data instanceof StoreHoursInsight || isPinned() && getCardType() == CardType.STORE_HOURS;
    }

    /**
     * cardType is left as it was, so data and type can disagree; the is* checks then go by the
     * data's class.
     */
    public <T extends InsightData> void setData(T data) {
        this.data = data;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
