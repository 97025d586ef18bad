/*
 * Enumerates the key-stat metrics. Each constant ties together a title string resource, a flag
 * saying whether a rising value is good, and the key the server uses for it. fromServerKey maps
 * such a key back to its constant.
 */
package com.jalnolin.android.merchant.jobs.insights.metrics;

import com.jalnolin.android.merchant.R;

public enum MetricType {
    TIME_TO_CONFIRM(R.string.mi_title_time_to_confirm, false, "TimeToConfirmAvg"),
    TIME_TO_PREPARE(R.string.mi_title_time_to_prepare, false, "TimeToPrepareAvg"),
    ORDER_ACCURACY(R.string.mi_title_confirmation_rate, true, "OrderAcceptanceRate"),
    COMPLETED_ORDERS(R.string.mi_title_closing_report, true, "CompletedOrders");

    private int mTitleRes;
    private boolean mIsGoodUpwardTrend;
    private String mServerKey;

    public int getTitleResource() {
        return mTitleRes;
    }

    public boolean isGoodUpwardTrend() {
        return mIsGoodUpwardTrend;
    }

    MetricType(int titleRes, boolean isGoodUpwardTrend, String serverKey) {
        mTitleRes = titleRes;
        mIsGoodUpwardTrend = isGoodUpwardTrend;
        mServerKey = serverKey;
    }

    /**
     * Case-insensitive linear scan over the constants. A key that matches none, or a null key,
     * returns null, so callers must check the result.
     */
    public static MetricType fromServerKey(String serverKey) {
        for (MetricType type : MetricType.values()) {
            if (type.mServerKey.equalsIgnoreCase(serverKey)) {
                return type;
            }
        }
        return null;
    }
}
