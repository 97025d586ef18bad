/*
 * Describes one toolbar banner as a mutable value object filled in through a nested builder. Each
 * BannerConfigFactory method creates a BannerConfigBuilder for one BannerType. The builder's init
 * block fixes dismissible from that type, and the factory method usually presets one resource or
 * data field. Callers then chain with* calls and finish with build(). The builder owns a single
 * BannerConfig and mutates it in place, so build() hands back that same instance rather than a
 * snapshot.
 */
package com.jalnolin.android.merchant.toolbar

import com.jalnolin.android.merchant.notification.NotificationConfig
import com.jalnolin.android.merchant.printers.PrinterStatus

class BannerConfig constructor(val type: BannerType) {

    /**
     * Writable only inside BannerConfig and its nested builder, which sets it from the banner
     * type.
     */
    var dismissible: Boolean = false
        private set

    var notification: NotificationConfig? = null
        private set

    /**
     * From here on the properties have public setters, so they can still be changed on a config
     * after build().
     */
    var printerStatus: PrinterStatus? = null

    var titleResId: Int? = null

    var iconResId: Int? = null

    var messageResId: Int? = null

    var colorResId: Int? = null

    var actionResId: Int? = null

    /**
     * Requires the exact same runtime class, then compares type, dismissible and all seven
     * nullable fields; two nulls count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other?.javaClass != javaClass) return false
        other as BannerConfig
        return type == other.type
                && dismissible == other.dismissible
                && notification == other.notification
                && printerStatus == other.printerStatus
                && titleResId == other.titleResId
                && iconResId == other.iconResId
                && messageResId == other.messageResId
                && colorResId == other.colorResId
                && actionResId == other.actionResId
    }

    /**
     * Folds each field into the running result with the multiply-by-31 step, using 0 for null and
     * 1 or 0 for dismissible, so equal configs hash alike. With type hash h, dismissible true and
     * every other field null, the result is (31h + 1) * 31^7, wrapping on Int overflow.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (if (dismissible) 1 else 0)
        result = 31 * result + (notification?.hashCode() ?: 0)
        result = 31 * result + (printerStatus?.hashCode() ?: 0)
        result = 31 * result + (titleResId?.hashCode() ?: 0)
        result = 31 * result + (iconResId?.hashCode() ?: 0)
        result = 31 * result + (messageResId?.hashCode() ?: 0)
        result = 31 * result + (colorResId?.hashCode() ?: 0)
        result = 31 * result + (actionResId?.hashCode() ?: 0)
        return result
    }

    /**
     * The private constructor leaves the companion factory methods as the only way to get a
     * builder.
     */
    class BannerConfigBuilder private constructor(type:BannerType) {

        /**
         * One config per builder; every with* call writes into it and build() returns it.
         */
        private val config = BannerConfig(type)
        init {
            // Every BannerType is listed: the three ERROR_ types become dismissible, and the other
            // six are set non-dismissible.
            when(type) {
                BannerType.DEFAULT -> setDismissible(false)
                BannerType.ALERT_CANCELLED_ORDERS -> setDismissible(false)
                BannerType.ALERT_NEW_ORDERS -> setDismissible(false)
                BannerType.ALERT_ORDER_ISSUES -> setDismissible(false)

                BannerType.ERROR_AUTO_CONFIRM -> setDismissible(true)
                BannerType.ERROR_BATTERY -> setDismissible(true)
                BannerType.ERROR_INTERNET -> setDismissible(true)

                BannerType.ALERT_GENERIC_NOTIFICATION -> {
                    setDismissible(false)
                }
                BannerType.THROTTLE -> {
                    setDismissible(false)
                }
                else -> {
                }
            }
        }

        private fun setDismissible(dismissible: Boolean) : BannerConfigBuilder {
            config.dismissible = dismissible
            return this
        }

        /**
         * Returns the builder's own config, not a copy, so later with* calls on this builder still
         * change the returned object.
         */
        fun build(): BannerConfig {
            return config
        }

        fun withTitleResId(titleResId: Int?) : BannerConfigBuilder {
            config.titleResId = titleResId
            return this
        }

        fun withMessageResId(messageResId: Int?) : BannerConfigBuilder {
            config.messageResId = messageResId
            return this
        }

        fun withActionResId(actionResId: Int?) : BannerConfigBuilder {
            config.actionResId = actionResId
            return this
        }

        fun withIconResId(iconResId: Int?) : BannerConfigBuilder {
            config.iconResId = iconResId
            return this
        }

        fun withNotification(notification: NotificationConfig?) : BannerConfigBuilder {
            config.notification = notification
            return this
        }

        fun withColorResId(colorResId: Int?) : BannerConfigBuilder {
            config.colorResId = colorResId
            return this
        }

        /**
         * Unlike the other setters this takes a non-null status, so it cannot clear printerStatus.
         */
        fun withPrinterStatus(status: PrinterStatus) : BannerConfigBuilder {
            config.printerStatus = status
            return this
        }

        companion object BannerConfigFactory {
            /**
             * defaultNotification is stored as given; leaving it out stores null.
             */
            fun ofType(bannerType: BannerType, defaultNotification: NotificationConfig? = null): BannerConfigBuilder {
                val builder = BannerConfigBuilder(bannerType)
                builder.withNotification(defaultNotification)
                return builder
            }

            fun defaultBanner() : BannerConfigBuilder {
                return BannerConfigBuilder(BannerType.DEFAULT)
            }

            fun genericNotification(actionResId: Int?): BannerConfigBuilder {
                val builder = BannerConfigBuilder(BannerType.ALERT_GENERIC_NOTIFICATION)
                builder.withActionResId(actionResId)
                return builder
            }

            /**
             * Presets both printerStatus and titleResId; the ERROR_AUTO_CONFIRM type makes the
             * banner dismissible.
             */
            fun autoConfirmError(titleResId: Int?, printerStatus: PrinterStatus): BannerConfigBuilder {
                val builder = BannerConfigBuilder(BannerType.ERROR_AUTO_CONFIRM)
                builder.withPrinterStatus(printerStatus)
                        .withTitleResId(titleResId)
                return builder
            }

            fun newOrders(iconResId: Int?): BannerConfigBuilder {
                val builder = BannerConfigBuilder(BannerType.ALERT_NEW_ORDERS)
                builder.withIconResId(iconResId)
                return builder
            }

            fun orderIssues(colorResId : Int?): BannerConfigBuilder {
                val builder = BannerConfigBuilder(BannerType.ALERT_ORDER_ISSUES)
                builder.withColorResId(colorResId)
                return builder
            }

            fun cancelledOrders(messageResId : Int?): BannerConfigBuilder {
                val builder = BannerConfigBuilder(BannerType.ALERT_CANCELLED_ORDERS)
                builder.withMessageResId(messageResId)
                return builder
            }
        }
    }
}
