/*
 * Names the kinds of job event, with UNKNOWN as the catch-all.
 */
package com.jalnolin.android.merchant.jobs

enum class JobEvent {
    NEW,
    CANCELED,
    ROVER_PICKUP,
    PRINTER_ERROR,
    POS_SYNC_ERROR,
    UNTHROTTLE_PLACE_CHECK,
    OPEN_PROMPT_CHECK,
    CURBSIDE_HANDOFF,
    UNKNOWN
}
