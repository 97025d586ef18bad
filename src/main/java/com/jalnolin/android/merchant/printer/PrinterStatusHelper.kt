/*
 * Maps PrinterStatus values to localized title and message strings, wraps them in an error dialog,
 * and decides whether the Mopria print service is turned on by reading system print-service
 * settings. buildErrorNotification calls both string mappers, so their branches need to stay
 * aligned. The Mopria check picks a settings key by API level: on Marshmallow and older it reads
 * the enabled list, and on newer releases it reads the disabled list. Both lists go through one
 * parser of ':'-separated component names.
 */
package com.jalnolin.android.merchant.printer

import android.annotation.TargetApi
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.dialog.AlertDialogFragment
import com.jalnolin.android.merchant.printers.PrinterStatus
import com.jalnolin.android.merchant.util.ErrorType

object PrinterStatusHelper {

    @JvmStatic
    fun getStatusMessage(context: Context, printerStatus: PrinterStatus): String {
        // NO_PRINTER and ERROR_FAILED_TO_COMMUNICATE share the offline text; any status not
        // listed, such as ERROR_OTHER, falls to the generic message.
        val stringResource: Int = when (printerStatus) {
            PrinterStatus.ONLINE -> R.string.ps_printer_status_online
            PrinterStatus.NO_PRINTER, PrinterStatus.ERROR_FAILED_TO_COMMUNICATE -> R.string.ps_error_offline_msg
            PrinterStatus.ERROR_COVER_OPEN -> R.string.ps_error_cover_open_msg
            PrinterStatus.ERROR_PAPER_EMPTY -> R.string.ps_error_out_of_paper_msg
            else -> R.string.ps_error_generic_msg
        }
        return context.getString(stringResource)
    }

    fun buildErrorNotification(context: Context, printerStatus: PrinterStatus): AlertDialogFragment {
        // The dialog always uses ErrorType.PRINTER_ERROR_GENERIC, and only the title and message
        // differ by status, so an ONLINE status still yields a dialog showing the online string.
        val builder: AlertDialogFragment.Builder = AlertDialogFragment.Builder(context, ErrorType.PRINTER_ERROR_GENERIC)
        builder.setMessage(getStatusMessage(context, printerStatus))
        builder.setTitle(getStatusTitle(context, printerStatus))
        return builder.build()
    }

    fun getStatusTitle(context: Context, printerStatus: PrinterStatus): String {
        // Same branches as getStatusMessage but with title resources; ONLINE reuses the very same
        // online string for both title and message.
        val stringResource: Int = when (printerStatus) {
            PrinterStatus.ONLINE -> R.string.ps_printer_status_online
            PrinterStatus.NO_PRINTER, PrinterStatus.ERROR_FAILED_TO_COMMUNICATE -> R.string.ps_error_offline_title
            PrinterStatus.ERROR_COVER_OPEN -> R.string.ps_error_cover_open_title
            PrinterStatus.ERROR_PAPER_EMPTY -> R.string.ps_error_out_of_paper_title
            else -> R.string.ps_error_generic_title
        }
        return context.getString(stringResource)
    }

    fun isMopriaEnabled(context: Context): Boolean {
        // Up to API 23, Mopria counts as on only when it is explicitly listed as enabled, so an
        // empty or missing list means off.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return getEnabledPrintServices(context).let { enabledServices ->
                !shared.common.android.util.collection.CollectionUtils.isEmpty(enabledServices) && enabledServices.contains(
                        ComponentName.unflattenFromString("org.mopria.printplugin/.MopriaPrintService"))
            }
        } else {
            // From API 24 on, the logic inverts: Mopria counts as on unless it appears in the
            // disabled list, so an empty list means on.
            return getDisabledPrintServices(context).let { disabledServices ->
                shared.common.android.util.collection.CollectionUtils.isEmpty(disabledServices) || !disabledServices.contains(
                        ComponentName.unflattenFromString("org.mopria.printplugin/.MopriaPrintService"))
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    fun getDisabledPrintServices(context: Context): List<ComponentName> {
        // Each getter returns an empty list outside its own API range, which matches how
        // isMopriaEnabled branches and keeps the wrong settings key from being read.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return ArrayList()
        }
        val services = Settings.Secure.getString(context.contentResolver, "disabled_print_services")
        return parseComponentNames(services)
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun getEnabledPrintServices(context: Context): List<ComponentName> {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return ArrayList()
        }
        val services = Settings.Secure.getString(context.contentResolver, "enabled_print_services")
        return parseComponentNames(services)
    }

    // Parses a ':'-separated list of flattened component names, skipping invalid entries.
    private fun parseComponentNames(flattenedNames: String?): List<ComponentName> {
        // A null or empty setting yields an empty list rather than null.
        if (TextUtils.isEmpty(flattenedNames)) {
            return ArrayList()
        }
        val componentNameList = ArrayList<ComponentName>()
        val splitter = TextUtils.SimpleStringSplitter(':')
        splitter.setString(flattenedNames)
        while (splitter.hasNext()) {

            val str = splitter.next()
            // An entry without a '/' makes unflattenFromString return null and is dropped; for
            // example "pkg/.Svc:junk" yields one ComponentName.
            val unflattenFromString = ComponentName.unflattenFromString(str)
            if (unflattenFromString != null) {
                componentNameList.add(unflattenFromString)
            }
        }
        return componentNameList
    }
}
