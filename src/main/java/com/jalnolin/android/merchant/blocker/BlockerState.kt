/*
 * Groups BlockerUseCase values into families, one predicate per family. For example,
 * FORCED_APP_UPDATE.isAppUpdate() is true and its isDoNotDisturb() is false.
 */
package com.jalnolin.android.merchant.blocker

import com.jalnolin.android.merchant.blocker.BlockerUseCase.*

fun BlockerUseCase.isAppUpdate(): Boolean {
    return this == REGULAR_APP_UPDATE
            || this == REGULAR_APP_UPDATE_AGGRESSIVE
            || this == FORCED_APP_UPDATE
}

fun BlockerUseCase.isDoNotDisturb(): Boolean {
    return this == DND_ACCESS
            || this == DND_ACCESS_AGGRESSIVE
            || this == DND_ACCESS_FORCED
}

fun BlockerUseCase.isKnoxUnenrollGuide(): Boolean {
    return this == KNOX_UNENROLL_GUIDE
}

/**
 * Covers the connection results as well as the fault states, so PRINTER_CONNECTED_SUCCESS also
 * counts as a printer case.
 */
fun BlockerUseCase.isPrinter(): Boolean {
    return this == PRINTER_OFFLINE
            || this == PRINTER_OUT_OF_PAPER
            || this == PRINTER_COVER_OPEN
            || this == PRINTER_UNKNOWN_ERROR
            || this == PRINTER_CONNECTED_SUCCESS
            || this == PRINTER_CONNECTED_FAIL
}

/**
 * Values outside every listed group make all five predicates return false.
 */
fun BlockerUseCase.isUberMigrationGuide(): Boolean {
    return this == UBER_MIGRATION_GUIDE_INTRO
            || this == UBER_MIGRATION_GUIDE_CAROUSEL
}
