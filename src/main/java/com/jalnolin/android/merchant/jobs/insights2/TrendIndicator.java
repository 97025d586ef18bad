/*
 * Maps an integer trend code (-1 bad, 0 neutral, 1 good) and a metric's direction preference to an
 * icon, text style and colour resource. In the constant names, positive or negative says whether
 * the change is good, while up or down names the arrow. NONE covers missing or unrecognised input.
 */
package com.jalnolin.android.merchant.jobs.insights2;

import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.jobs.insights.metrics.MetricType;

public enum TrendIndicator {
    UP_POSITIVE(R.drawable.ic_trend_up, R.style.PositiveTrend, R.color.indicator_green_default),
    UP_NEGATIVE(R.drawable.ic_trend_up, R.style.NegativeTrend, R.color.indicator_red_default),
    NEUTRAL(R.drawable.ic_trend_neutral, R.style.NeutralTrend, R.color.indicator_gray_default),
    DOWN_POSITIVE(R.drawable.ic_trend_down, R.style.PositiveTrend, R.color.indicator_green_default),
    DOWN_NEGATIVE(R.drawable.ic_trend_down, R.style.NegativeTrend, R.color.indicator_red_default),
    NONE(R.drawable.ic_trend_neutral, R.style.NeutralTrend, R.color.indicator_gray_default);

    // Constants
    protected static final int TREND_BAD = -1;
    protected static final int TREND_NEUTRAL = 0;
    protected static final int TREND_GOOD = 1;

    private int mColorResource;
    private int mIconResource;
    private int mStyleResource;

    TrendIndicator(int iconResource,
                   int styleResource,
                   int colorResource) {
        mIconResource = iconResource;
        mStyleResource = styleResource;
        mColorResource = colorResource;
    }

    /**
     * A null metric type gives NONE without looking at the trend.
     */
    public static TrendIndicator getTrend(Integer trend, MetricType type) {
        if (type != null) {
            return getTrend(trend, type.isGoodUpwardTrend());
        }
        // Default
        return NONE;
    }

    public int getColorResource() {
        return mColorResource;
    }

    public
    int getIconResource() {
        return mIconResource;
    }

    public
    int getStyleResource() {
        return mStyleResource;
    }

    /**
     * Example: trend 1 for TIME_TO_CONFIRM, where rising is not good, gives DOWN_POSITIVE, a green
     * down arrow. Trend -1 for ORDER_ACCURACY gives DOWN_NEGATIVE. Any code other than -1, 0 or 1
     * returns NONE.
     */
    public static TrendIndicator getTrend(Integer trend, boolean goodUpwardTrend) {
        if (trend == null) return NONE;

        // trend is unboxed from Integer for these comparisons, and the null check above stops that
        // from throwing.
        if (trend == TREND_NEUTRAL) {
            return NEUTRAL;
        } else if (trend == TREND_GOOD) {
            return goodUpwardTrend ? UP_POSITIVE : DOWN_POSITIVE;
        } else if (trend == TREND_BAD) {
            return goodUpwardTrend ? DOWN_NEGATIVE : UP_NEGATIVE;
        }
        // Default
        return NONE;
    }
}
