package com.jalnolin.android.merchant.toolbar

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.appcore.KinesisReporter
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import com.jalnolin.android.merchant.notification.NotificationController
import com.jalnolin.android.merchant.printers.PrinterStatus
import com.jalnolin.android.merchant.service.util.NullSafeStrings
import javax.inject.Inject

/**
 * ViewModel that contains LiveData of current state of AC custom Toolbar.
 */
class ToolbarViewModel(
    private val app: Application
) : AndroidViewModel(app) {
    /**
     * The application must be a MerchantApplication, or this cast throws. Injection fills the
     * lateinit fields below.
     */
    init {
        (app as MerchantApplication).appComponent.inject(this)
    }

    @Inject
    lateinit var appComponent: KinesisReporter

    @Inject
    lateinit var notificationRepository: NotificationController

    @StringRes
    private var warningRes: Int? = null

    @StringRes
    private var printerErrorRes: Int? = null

    /**
     * Configurations sorted by type ordinal, descending.
     * The first one, with the highest ordinal, is shown.
     */
    private val configs = mutableListOf<ToolbarConfig>()
    val configLiveData = MutableLiveData<ToolbarConfig>()

    /**
     * DEFAULT sits at the bottom of the list. configLiveData has no value until the first
     * publishTop or refresh.
     */
    init {
        configs.add(ToolbarConfig.Builder.Factory.createDefault().build())
    }

    /**
     * Creates proper notification face for this printer and shows it.
     */
    private fun showNotification(@StringRes printerNotificationTextRes: Int) {
        notificationRepository.showPrinterError(app, resolveString(printerNotificationTextRes))
    }

    /**
     * Adds ToolbarConfig in sorted position.
     * There are no equal ToolbarConfigs types in this list.
     */
    private fun addSorted(config: ToolbarConfig) {
        // Inserts before the first entry with a lower ordinal, which keeps the list descending. A
        // new entry goes after existing ones of the same type. Example: adding ERROR (3) to
        // [CLOSED_MODE (1), DEFAULT (0)] puts it at index 0.
        for (i in configs.indices) {
            if (configs[i].type.ordinal < config.type.ordinal) {
                configs.add(i, config)
                publishTop()
                return
            }
        }
        configs.add(config)
        publishTop()
    }

    /**
     * Returns a [ToolbarConfig] with Error type if both warningRes and printerErrorRes are set,
     * null otherwise.
     */
    private fun buildErrorConfig() = if (warningRes == null || printerErrorRes == null) {
        null
    } else {
        ToolbarConfig.Builder.Factory.createError().build()
    }

    private fun resolveString(@StringRes stringRes: Int) = getApplication<Application>().resources.getString(stringRes)

    /**
     * Sets top of configurations as [configLiveData] value.
     */
    private fun publishTop() {
        // Index 0 holds the highest ordinal, so that entry is shown. An empty list falls back to a
        // fresh default.
        configLiveData.setOrPostValue(
            if (configs.isEmpty()) {
                ToolbarConfig.Builder.Factory.createDefault().build()
            } else {
                configs[0]
            }
        )
    }

    private fun removeConfig(config: ToolbarConfig, matchAnyTitle: Boolean) {
        for (i in configs.indices) {
            // Removes only the first match and republishes only when something was removed.
            if (configs[i].type == config.type && (matchAnyTitle || NullSafeStrings.equalsNullSafe(configs[i].title, config.title))) {
                configs.removeAt(i)
                publishTop()
                break
            }
        }
    }

    /**
     * Replaces the first matching entry in place, which keeps its sorted slot. If nothing matches,
     * the config is inserted in order. Either way the top is republished.
     */
    private fun updateConfig(newConfig: ToolbarConfig, matchAnyTitle: Boolean) {
        var found = false
        for (i in configs.indices) {
            if (configs[i].type == newConfig.type && (matchAnyTitle || NullSafeStrings.equalsNullSafe(configs[i].title, newConfig.title))) {
                configs[i] = newConfig
                found = true
                break
            }
        }
        if (found) {
            publishTop()
        } else {
            addSorted(newConfig)
        }
    }

    /**
     * Reemits current state.
     */
    fun refresh() {
        publishTop()
    }

    /**
     * Set toolbarConfig to AC Toolbar
     * @param printerTitleOverride selects the toolbar warning: 4 for orders paused, 5 for disabled.
     * Any other value leaves the printer state unchanged.
     */
    fun onPrinterStatusChanged(
        printerStatus: PrinterStatus,
        printerTitleOverride: Int
    ) {
        // Only overrides 4 and 5 change printer state. Any other value keeps the stored warning
        // and error, and the ERROR entry is re-applied if both are still set.
        val warning = when (printerTitleOverride) {
            4 -> R.string.warning_ac_orders_paused
            5 -> R.string.warning_ac_disabled
            else -> null
        }
        if (warning != null) {
            warningRes = warning
            when (printerStatus) {
                PrinterStatus.ERROR_COVER_OPEN -> {
                    printerErrorRes = R.string.warning_ac_printer_cover_open
                    showNotification(R.string.ps_error_cover_open_title)
                }
                PrinterStatus.ERROR_FAILED_TO_COMMUNICATE,
                PrinterStatus.NO_PRINTER -> {
                    printerErrorRes = R.string.warning_ac_printer_offline
                    showNotification(R.string.ps_error_offline_title)
                }
                PrinterStatus.ERROR_PAPER_EMPTY -> {
                    printerErrorRes = R.string.warning_ac_printer_out_of_paper
                    showNotification(R.string.ps_error_out_of_paper_title)
                }
                PrinterStatus.ERROR_OTHER -> {
                    printerErrorRes = R.string.warning_ac_printer_unknown_error
                    showNotification(R.string.ps_error_generic_title)
                }
                // With both values null, buildErrorConfig returns null and no ERROR entry is
                // updated.
                PrinterStatus.ONLINE -> {
                    buildErrorConfig()?.let {
                        removeConfig(it, matchAnyTitle = false)
                    }
                    printerErrorRes = null
                    warningRes = null
                }
            }
        }
        // Titles are compared, and the ERROR config has a null title, so it matches only an entry
        // whose title is also null.
        buildErrorConfig()?.let {
            updateConfig(it, matchAnyTitle = false)
        }
    }

    /**
     * Clears printer status from Toolbar if needed and clears notification.
     * @param clearNotification whether the printer error notification is cleared as well
     */
    fun onPrinterStatusCleared(clearNotification: Boolean) {
        // warningRes and printerErrorRes are left as they are. Removal happens only when both are
        // set.
        buildErrorConfig()?.let {
            removeConfig(it, matchAnyTitle = false)
        }
        if (clearNotification) {
            notificationRepository.clearPrinterError()
        }
    }
}
