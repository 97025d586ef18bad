package com.jalnolin.android.merchant.service.model.insights;

/**
 * A common interface for types of InsightData. Provides access to data to display buttons
 * on relevant InsightData.
 */
public interface InsightData {
    /**
     * Shared log tag used by InsightDataDefaults.
     */
    String TAG = InsightData.class.getSimpleName();

    ButtonInfo getButtonInfo();

    void setButtonInfo(ButtonInfo buttonInfo);
}
