/*
 * Lists the screens the blocker can show, each with optional title and message string resources
 * and a skip flag. The companion converts in both directions between the printer blockers and
 * PrinterStatus, so a printer status can choose a blocker and a printer blocker can report the
 * status it stands for.
 */
package com.jalnolin.android.merchant.blocker

import androidx.annotation.StringRes
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.printers.PrinterStatus

/**
 * What the blocker screen shows. Passed to BlockerActivity by name; title and msg fill the message
 * blockers (null keeps the layout text) and allowSkip shows their skip button.
 */
enum class BlockerType(@StringRes val title: Int?, @StringRes val msg: Int?, val allowSkip: Boolean) {
    /**
     * UNSUPPORTED, KNOX_UNENROLL_GUIDE and the two migration-guide entries carry no resources and
     * cannot be skipped.
     */
    UNSUPPORTED(null, null, false),
    /**
     * In the update and DND groups only the FORCED entries have allowSkip false; the regular and
     * AGGRESSIVE entries differ from each other only in message.
     */
    FORCED_APP_UPDATE(R.string.blocker_app_update_title, R.string.blocker_app_update_forced_msg, false),
    REGULAR_APP_UPDATE(R.string.blocker_app_update_title, R.string.blocker_app_update_msg, true),
    REGULAR_APP_UPDATE_AGGRESSIVE(R.string.blocker_app_update_title, R.string.blocker_app_update_aggressive_msg, true),
    DND_ACCESS(R.string.blocker_dnd_title, R.string.blocker_dnd_msg, true),
    DND_ACCESS_AGGRESSIVE(R.string.blocker_dnd_title, R.string.blocker_dnd_aggressive_msg, true),
    DND_ACCESS_FORCED(R.string.blocker_dnd_title, R.string.blocker_dnd_forced_msg, false),
    KNOX_UNENROLL_GUIDE(null, null, false),
    /**
     * The four error blockers share one message and differ only in title; no printer blocker can
     * be skipped.
     */
    PRINTER_COVER_OPEN(R.string.blocker_printer_cover_open_title, R.string.blocker_printer_error_msg, false),
    PRINTER_OFFLINE(R.string.blocker_printer_offline_title, R.string.blocker_printer_error_msg, false),
    PRINTER_OUT_OF_PAPER(R.string.blocker_printer_out_of_paper_title, R.string.blocker_printer_error_msg, false),
    PRINTER_UNKNOWN_ERROR(R.string.blocker_printer_unknown_error_title, R.string.blocker_printer_error_msg, false),
    PRINTER_CONNECTED_FAIL(R.string.blocker_printer_connected_fail_title, R.string.blocker_printer_connected_fail_msg, false),
    PRINTER_CONNECTED_SUCCESS(R.string.blocker_printer_connected_success_title, R.string.blocker_printer_connected_success_msg, false),
    UBER_MIGRATION_GUIDE_INTRO(null, null, false),
    UBER_MIGRATION_GUIDE_CAROUSEL(null, null, false);

    companion object {
        /** The printer status a printer blocker stands for; null for every other blocker. */
        fun getErrorType(blockerType: BlockerType): PrinterStatus? = when (blockerType) {
            PRINTER_OFFLINE -> PrinterStatus.ERROR_FAILED_TO_COMMUNICATE
            PRINTER_OUT_OF_PAPER -> PrinterStatus.ERROR_PAPER_EMPTY
            PRINTER_COVER_OPEN -> PrinterStatus.ERROR_COVER_OPEN
            PRINTER_UNKNOWN_ERROR -> PrinterStatus.ERROR_OTHER
            // This is the only non-error status here. PRINTER_CONNECTED_FAIL has no entry, so it
            // also returns null. fromPrinterStatus(ONLINE) gives null, not
            // PRINTER_CONNECTED_SUCCESS.
            PRINTER_CONNECTED_SUCCESS -> PrinterStatus.ONLINE
            else -> null
        }

        /** The blocker shown for a printer error status; null for a printer that is online or absent. */
        fun fromPrinterStatus(status: PrinterStatus): BlockerType? = when (status) {
            // Reverses getErrorType for the four error blockers: ERROR_PAPER_EMPTY gives
            // PRINTER_OUT_OF_PAPER, which getErrorType turns back into ERROR_PAPER_EMPTY.
            PrinterStatus.ERROR_COVER_OPEN -> PRINTER_COVER_OPEN
            PrinterStatus.ERROR_FAILED_TO_COMMUNICATE -> PRINTER_OFFLINE
            PrinterStatus.ERROR_PAPER_EMPTY -> PRINTER_OUT_OF_PAPER
            PrinterStatus.ERROR_OTHER -> PRINTER_UNKNOWN_ERROR
            else -> null
        }
    }
}

/** The Kotlin code's name for BlockerType. */
typealias BlockerUseCase = BlockerType
