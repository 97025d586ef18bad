/*
 * Fallbacks for insight types without a button. getButtonInfo logs at info level and returns null,
 * and setButtonInfo only logs and does not store the given value.
 */
package com.jalnolin.android.merchant.service.model.insights;

import android.util.Log;

/**
 * Stateless default implementations of the insight data interface methods.
 */
public final class InsightDataDefaults {

    public static ButtonInfo getButtonInfo(InsightData identifiable) {
        Log.i(InsightData.TAG, "no ButtonInfo for this insight type");
        return null;
    }

    public static void setButtonInfo(InsightData identifiable, ButtonInfo buttonInfo) {
        Log.i(InsightData.TAG, "cannot set ButtonInfo for this insight type");
    }
}
