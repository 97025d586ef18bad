package com.jalnolin.android.merchant.jobs

import android.animation.Animator
import android.content.Context
import android.content.res.Resources
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.OrderItem
import com.jalnolin.android.merchant.util.DateTimeUtils
import java.math.BigDecimal
import java.util.Locale

/**
 * Contains utility methods for formatting things that have to do with a [Job].
 */
object JobFormatter {

    /**
     * Non-positive order numbers are shown as the "not available" text inside the order-number
     * placeholder, e.g. 0 or -3 both render with the literal_na text.
     */
    @JvmStatic
    fun formatOrderNumber(context: Context, orderNumber: Int): String {
        val orderNumberFormatted = if (orderNumber > 0) orderNumber.toString() else context.getString(R.string.literal_na)
        return context.getString(R.string.placeholder_order_number, orderNumberFormatted)
    }

    /**
     * Formats a positive amount in USD with a leading plus sign.
     * Returns an empty string when the amount is null or not positive.
     */
    @JvmStatic
    fun formatPrice(amount: BigDecimal?): String =
        formatSignedPrice(amount, "USD")

    /**
     * Formats a positive amount in the given currency with a leading plus sign.
     * Returns an empty string when the amount is null or not positive.
     */
    @JvmStatic
    fun formatSignedPrice(amount: BigDecimal?, currencyType: String?): String {
        // Zero and negative amounts give an empty string rather than "+0.00", so callers can
        // append the result without a check.
        return if (amount != null && amount > BigDecimal.ZERO) {
            "+${LocaleUtils.formatCurrencyPrice(CurrencyPrice(amount, currencyType))}"
        } else {
            ""
        }
    }

    /**
     * Null and empty input both give "", anything else is wrapped in double quotes, e.g. abc
     * becomes "abc".
     */
    @JvmStatic
    fun quoteOrEmpty(value: String?) =
        if (value.isNullOrEmpty()) "" else "\"$value\""

    /**
     * Null, zero or negative amounts hide the view instead of showing a zero price. Otherwise the
     * text is formatted with the device's default locale and the view is shown.
     */
    fun bindPrice(view: TextView, amount: BigDecimal?, currencyType: String) {
        if (amount != null && amount > BigDecimal.ZERO) {
            val currencyAmount = LocaleUtils.formatCurrency(amount, currencyType, Locale.getDefault())
            view.text = currencyAmount
            view.show()
        } else {
            view.hide()
        }
    }

    /**
     * An empty result from formatHourMinute falls back to the "soon" text, so the label is never
     * blank.
     */
    fun formatPickupTime(context: Context, time: Long): String {
        val timeStr = DateTimeUtils.formatHourMinute(time)
        return if (timeStr.isEmpty()) context.getString(R.string.literal_soon) else timeStr
    }

    /**
     * Gets the order number as a String.
     * If the [Job] is a training job, then this will return the training order number text.
     *
     * @param resources Android [Resources].
     * @param job Job whose order number you want.
     *
     * @return Order number as a formatted string.
     */
    fun getOrderNumberText(job: Job, resources: Resources): String {
        // Non-training jobs use the raw order.orderNumber with no placeholder and no "not
        // available" fallback for non-positive numbers.
        val orderType: String = if (job.isTestJob) {
            resources.getString(R.string.literal_training_order_number)
        } else {
            job.order.orderNumber.toString()
        }
        return orderType
    }

    /**
     * Gets the order number of this [Job].
     * If the [Job] is a training job, then this will return the training order title.
     *
     * @param job Job whose order number you want.
     *
     * @return Order number as a formatted string.
     */
    fun getOrderTitle(context: Context, job: Job): String {
        // Training jobs get a fixed title instead of a number. Other jobs go through
        // formatOrderNumber, so non-positive numbers show the "not available" text.
        return if (job.isTestJob) {
            context.getString(R.string.literal_training_order)
        } else {
            JobFormatter.formatOrderNumber(context, job.orderNumber)
        }
    }

    /**
     * Gets the order number of this [Job].
     * If the [Job] is a training job, then the training order number text is used as the number.
     *
     * @param context [Context].
     * @param job Job whose order number you want.
     *
     * @return Order number as a formatted string.
     */
    fun getOrderNumberOrTraining(context: Context, job: Job): String {
        // Unlike getOrderTitle, training jobs still use the order-number placeholder, with the
        // training text in place of the number.
        return if (job.isTestJob) {
            context.getString(R.string.placeholder_order_number, context.getString(R.string.literal_training_order_number))
        } else {
            JobFormatter.formatOrderNumber(context, job.orderNumber)
        }
    }

    /**
     * Prefers the current animator, then the pending one, and returns only one that has not been
     * started yet. Null when both are null or already started.
     */
    fun chooseAnimator(currentAnimator: Animator?, pendingAnimator: Animator?): Animator? {
        if (currentAnimator != null) {
            if (!currentAnimator.isStarted) {
                return currentAnimator
            }
        }

        if (pendingAnimator != null) {
            if (!pendingAnimator.isStarted) {
                return pendingAnimator
            }
        }

        return null
    }

    /**
     * Formats the order number with the co_order_number_formatted template,
     * using the training order number text for training jobs.
     */
    fun formatCoOrderNumber(job: Job, context: Context): String {
        // Non-training jobs use order.orderNumber as-is, so no "not available" fallback applies
        // here.
        return if (job.isTestJob) {
            context.getString(R.string.co_order_number_formatted, context.getString(R.string.literal_training_order_number))
        } else {
            context.getString(
                    R.string.co_order_number_formatted, job.order.orderNumber.toString())
        }
    }

    /**
     * Returns the option group that contains the option item with the given uuid. Searches through the given list
     * of option groups and returns the first one that has an option item matching the argument.
     * The search examines nested option groups as well.
     */
    fun findOptionGroup(uuidToFind: String, optionGroups: List<OrderItem.OptionGroup>): OrderItem.OptionGroup? {
        // Depth-first search. Each option is checked before its nested groups, and the nested
        // search finishes before the next option. The result is the group that directly holds the
        // match, which may be nested. An empty list gives null.
        for (group in optionGroups) {
            for (option in group.options) {
                if (option.productUuid == uuidToFind) {
                    return group
                }
                if (option.nestedOptionGroups.isNotEmpty()) {
                    val nestedGroup = findOptionGroup(uuidToFind, option.nestedOptionGroups)
                    if (nestedGroup != null) {
                        return nestedGroup
                    }
                }
            }
        }
        return null
    }
}
