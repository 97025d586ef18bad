/*
 * Models a prep-time insight card whose visibility follows a ViewState. It starts HIDDEN unless
 * another state is passed in, moves to CONFIRM once a prep time is set, and counts as valid in
 * every state except HIDDEN.
 */
package com.jalnolin.android.merchant.service.model.insights.preptime

import com.google.gson.annotations.SerializedName
import com.jalnolin.android.merchant.service.model.insights.ButtonInfo
import com.jalnolin.android.merchant.service.model.insights.InsightData
import com.jalnolin.android.merchant.service.model.insights.KioskRoute
import java.util.concurrent.TimeUnit

class PrepTimeCard(state: ViewState = ViewState.HIDDEN) : InsightData {

    @SerializedName("learn_more_link") var learnMoreLink: String = HCS_ARTICLE_LINK

    // The setter keeps the interface's default behaviour
    override var buttonInfo: ButtonInfo?
        get() = cardButtonInfo
        set(value) {
            super.buttonInfo = value
        }

    @Transient
    var state: ViewState = state
    @Transient
    var prepTimeValue: Int? = null
        set(value) {
            value?.let {
                field = value
                state = ViewState.CONFIRM
            }
        }

    @Transient
    private var cardButtonInfo: ButtonInfo? = ButtonInfo(KioskRoute.HCS).apply { link = learnMoreLink }

    fun isValid(): Boolean {
        return state != ViewState.HIDDEN
    }

    enum class ViewState {
        HIDDEN,
        DEFAULT,
        CONFIRM
    }

    companion object {
        @JvmField
        val DEFAULT_CARD_DISPLAY_MS = TimeUnit.DAYS.toMillis(1L)
        private const val HCS_ARTICLE_LINK = "https://partner-help.example/hc/articles/360020244952"
    }
}
