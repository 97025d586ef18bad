/*
 * Enumerates the steps of the store and printer setup flow, including two error steps and an
 * UNSUPPORTED fallback.
 */
package com.jalnolin.android.merchant.storesettings

enum class SetupStep {
    SET_DEFAULT_PREP_TIME,
    CHOOSE_PAPER_SIZE,
    CHOOSE_PRINTER_TYPE,
    PRINTERS_FOUND,
    ADDING_PRINTER,
    CURBSIDE_HANDOFF_INSTRUCTIONS,
    MOPRIA_PRINTER_SERVICE,
    FINISHED,
    ERROR_TEST_PRINT,
    ERROR_PRINTER_SEARCH,
    UNSUPPORTED
}
