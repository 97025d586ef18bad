/*
 * Builds a sales summary insight through SalesInsightBuilder. Its with-methods write counts,
 * trend, timestamp, gross and total straight onto one insight, while base and bonus are held and
 * combined into net at build. Each amount is wrapped as a CurrencyPrice in the builder's currency
 * code, and the string getters show a missing amount as "-". The builder holds a single insight,
 * so calling build twice returns the same object.
 */
package com.jalnolin.android.merchant.jobs.sales

import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.jobs.insights2.TrendIndicator as Trend
import com.jalnolin.android.merchant.service.model.insights.ButtonInfo
import com.jalnolin.android.merchant.service.model.insights.InsightData
import com.jalnolin.android.merchant.util.DateTimeUtils
import java.math.BigDecimal

class SalesInsight private constructor(val currencyCode: String) : InsightData {

    private var total: CurrencyPrice? = null
    private var gross: CurrencyPrice? = null
    private var net: CurrencyPrice? = null
    var trend: Trend = Trend.NONE
    /**
     * -1 marks a count that was not supplied.
     */
    var currentCount: Int = -1
    var previousCount: Int = -1
    var calculationTimestamp: Long = 0

    val day: String
        get() = DateTimeUtils.formatDayOfWeekMillis(calculationTimestamp)

    override var buttonInfo: ButtonInfo? = null

    val totalString: String
        get() = total?.currencyString ?: "-"

    val grossString: String
        get() = gross?.currencyString ?: "-"

    val netString: String
        get() = net?.currencyString ?: "-"

    /**
     * A missing net falls back to -1.0, so it reads as not positive, and zero is also not
     * positive.
     */
    val isNetPositive: Boolean
        get() = (net?.currencyValue?.toDouble() ?: -1.0) > 0

    class SalesInsightBuilder(private val currencyCode: String) {
        private var bonus: BigDecimal? = null
        private var base: BigDecimal? = null
        private val insight: SalesInsight = SalesInsight(currencyCode)

        // Net is only set when both base and bonus are present
        private fun computeTotal() {
            // Example: base 10 and bonus 2.5 give a net of 12.5, added in double arithmetic.
            this.base?.let { base ->
                this.bonus?.let { bonus ->
                    insight.net = CurrencyPrice(base.toDouble() + bonus.toDouble(), currencyCode)
                }
            }
        }

        fun build(): SalesInsight {
            computeTotal()
            return insight
        }

        fun withCountsAndTrend(current: BigDecimal?, previous: BigDecimal?, trendValue: Int?, calculationTimestamp: Long?): SalesInsightBuilder {
            insight.currentCount = current?.toInt() ?: -1
            insight.previousCount = previous?.toInt() ?: -1
            insight.trend = Trend.getTrend(trendValue, true)
            // A missing timestamp becomes -1, unlike the field's starting value of 0, which is
            // what day formats when this method is never called.
            insight.calculationTimestamp = calculationTimestamp ?: -1
            return this
        }

        fun withGross(gross: BigDecimal?): SalesInsightBuilder {
            // A null amount leaves any earlier gross in place instead of clearing it.
            gross?.let { insight.gross = CurrencyPrice(it, currencyCode) }
            return this
        }

        fun withBase(base: BigDecimal?): SalesInsightBuilder {
            this.base = base
            return this
        }

        fun withBonus(bonus: BigDecimal?): SalesInsightBuilder {
            this.bonus = bonus
            return this
        }

        fun withTotal(total: BigDecimal?): SalesInsightBuilder {
            total?.let { insight.total = CurrencyPrice(it, currencyCode) }
            return this
        }
    }
}
