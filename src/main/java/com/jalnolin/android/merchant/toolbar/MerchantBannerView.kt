/*
 * Renders a one-line banner whose text, background colour and tap action are chosen from a
 * BannerConfig. bindConfig picks the message by banner type and stops early when a needed message
 * cannot be resolved. Otherwise it colours the text view and installs a click listener. Taps
 * either open the job list or go through openNotification, which starts an activity only when
 * KioskRouteIntents yields an intent.
 */
package com.jalnolin.android.merchant.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.jobs.JobListActivity
import com.jalnolin.android.merchant.notification.NotificationConfig
import com.jalnolin.android.merchant.printers.PrinterStatus
import com.jalnolin.android.merchant.util.KioskRouteIntents
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.util.extensions.showOrHide
import kotlinx.android.synthetic.main.layout_merchant_banner.view.bannerViewText

class MerchantBannerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

  init {
    // The banner layout is inflated once at construction and added as a child, so bannerViewText
    // exists before any bindConfig call.
    addView(inflate(R.layout.layout_merchant_banner))
  }

  /**
   * Returns null and starts nothing when no intent can be built from the config's kiosk route and
   * link; otherwise it returns Unit after startActivity.
   */
  fun openNotification(activity: AppCompatActivity, config: NotificationConfig): Unit? =
    KioskRouteIntents.routeIntent(activity, config.kioskRoute, config.link)?.let {
      activity.startActivity(it)
    }

  fun bindConfig(activity: AppCompatActivity, bannerConfig: BannerConfig) {
    val textView: TextView = bannerViewText

    // Visibility first follows the dismissible flag; the count-based alert branches below force
    // the view visible again when they have a count.
    textView.showOrHide(bannerConfig.dismissible)

    // Any type not listed returns here, before the text, colour or listener are touched, but after
    // visibility was set above.
    val text = when (bannerConfig.type) {
      BannerType.ERROR_INTERNET ->
        textView.context.getString(R.string.warning_no_internet_connection_v2)
      BannerType.ERROR_BATTERY ->
        textView.context.getString(R.string.warning_low_battery)
      BannerType.ERROR_AUTO_CONFIRM -> {
        // A headline and a printer message are both needed; if either maps to null, the elvis
        // return keeps the previous text, colour and listener. For example, titleResId 4 with
        // ERROR_PAPER_EMPTY joins the orders-paused and out-of-paper messages through the
        // template.
        val errorMessageId = when (bannerConfig.titleResId) {
          5 -> R.string.warning_ac_disabled
          4 -> R.string.warning_ac_orders_paused
          else -> null
        } ?: return

        val printerMessageResId = when (bannerConfig.printerStatus) {
          PrinterStatus.ERROR_COVER_OPEN -> R.string.warning_ac_printer_cover_open
          PrinterStatus.ERROR_PAPER_EMPTY -> R.string.warning_ac_printer_out_of_paper
          // A missing printer and a communication failure show the same offline message.
          PrinterStatus.NO_PRINTER, PrinterStatus.ERROR_FAILED_TO_COMMUNICATE ->
            R.string.warning_ac_printer_offline
          PrinterStatus.ERROR_OTHER -> R.string.warning_ac_printer_unknown_error
          else -> null
        } ?: return

        textView.context.getString(
          R.string.warning_ac_printer_error_template_v2,
          textView.context.getString(errorMessageId),
          textView.context.getString(printerMessageResId)
        )
      }
      BannerType.ALERT_NEW_ORDERS -> {
        // A null value makes this branch yield null, so the text is cleared and the dismissible
        // visibility stays. A value of 3 selects the plural form for 3 and also fills the format
        // argument with 3.
        bannerConfig.iconResId?.let { count ->
          textView.showOrHide(true)
          textView.resources.getQuantityString(R.plurals.new_orders_manifest_banner_title, count, count)
        }
      }
      BannerType.ALERT_CANCELLED_ORDERS -> {
        bannerConfig.messageResId?.let { count ->
          textView.showOrHide(true)
          textView.resources.getQuantityString(R.plurals.jlm_cancel_order_count_label, count, count)
        }
      }
      BannerType.ALERT_ORDER_ISSUES -> {
        bannerConfig.colorResId?.let { count ->
          textView.showOrHide(true)
          textView.resources.getQuantityString(R.plurals.tb_issue_only_notif, count, count)
        }
      }
      BannerType.ALERT_GENERIC_NOTIFICATION -> {
        bannerConfig.actionResId?.let { count ->
          textView.showOrHide(true)
          textView.resources.getQuantityString(R.plurals.tb_generic_notif, count, count)
        }
      }
      BannerType.THROTTLE ->
        textView.context.getString(R.string.jlm_new_orders_paused)
      else -> return
    }

    textView.text = text

    // New-order and generic alerts are green and cancellations orange; every other type that
    // reaches this point, errors and throttle included, is red.
    textView.setBackgroundColor(
      when (bannerConfig.type) {
        BannerType.ALERT_NEW_ORDERS, BannerType.ALERT_GENERIC_NOTIFICATION ->
          ContextCompat.getColor(textView.context, R.color.green_v2)
        BannerType.ALERT_CANCELLED_ORDERS ->
          ContextCompat.getColor(textView.context, R.color.indicator_orange_default)
        else ->
          ContextCompat.getColor(textView.context, R.color.indicator_red_default)
      }
    )

    // The listener captures this bannerConfig, so each bindConfig call replaces the previous one.
    // Cancelled-order banners open the job list and ignore any notification; other types do
    // nothing when notification is null.
    textView.setOnClickListener {
      val notificationConfig = bannerConfig.notification
      if (bannerConfig.type == BannerType.ALERT_CANCELLED_ORDERS) {
        activity.startActivity(JobListActivity.newIntent(activity))
      } else if (notificationConfig != null) {
        openNotification(activity, notificationConfig)
      }
    }
  }
}
