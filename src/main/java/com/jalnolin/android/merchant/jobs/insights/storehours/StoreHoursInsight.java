/*
 * Store-hours card data wrapping a Place given at construction, plus a plain settable button.
 * Unlike MetricsInsightData, the button is kept in a field of this object.
 */
package com.jalnolin.android.merchant.jobs.insights.storehours;

import com.jalnolin.android.merchant.service.model.insights.ButtonInfo;
import com.jalnolin.android.merchant.service.model.insights.InsightData;
import com.jalnolin.android.merchant.service.model.place.Place;

public class StoreHoursInsight implements InsightData {

    /**
     * Protected, so subclasses can read or replace them directly.
     */
    protected Place place;
    protected ButtonInfo buttonInfo;

    public StoreHoursInsight(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return this.place;
    }

    @Override
    public ButtonInfo getButtonInfo() {
        return buttonInfo;
    }

    @Override
    public void setButtonInfo(ButtonInfo buttonInfo) {
        this.buttonInfo = buttonInfo;
    }

}
