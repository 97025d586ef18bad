/*
 * Gives every InsightData a buttonInfo property whose getter and setter both pass the instance
 * itself to InsightDataDefaults, so implementers get the property without overriding it.
 */
package com.jalnolin.android.merchant.service.model.insights

/**
 * A common interface for types of InsightData. Provides access to data to display buttons
 * on relevant InsightData.
 */
interface InsightData {

    var buttonInfo: ButtonInfo?
        get() = InsightDataDefaults.getButtonInfo(this)
        set(value) = InsightDataDefaults.setButtonInfo(this, value)

    companion object {
        /**
         * Shared log tag used by InsightDataDefaults.
         */
        @JvmField
        val TAG: String = InsightData::class.java.simpleName
    }
}
