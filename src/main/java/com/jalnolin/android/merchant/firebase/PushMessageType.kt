/*
 * Each entry stores its lowercase wire key, and fromKey finds an entry by a linear,
 * case-insensitive search over values().
 */
package com.jalnolin.android.merchant.firebase

/**
 * The kinds of push message, named by the "notification_type" key of a message's data.
 */
enum class PushMessageType(val key: String) {
    JOB_EVENT("job_event"),
    MERCHANT_MESSAGE("merchant_message"),
    TELEMETRY("telemetry"),
    ON_BOARD_EVENT("on_board_event"),
    APP_UPDATE("app_update"),
    FORCE_UPDATE_PLACE("force_update_place"),
    SHOW_UBER_MIGRATION("show_uber_migration"),
    /**
     * Has its own key, so "unsupported" matches this entry directly.
     */
    UNSUPPORTED("unsupported");

    /**
     * A null key equals no entry's key, so fromKey(null) is UNSUPPORTED; "JOB_EVENT" matches
     * JOB_EVENT.
     */
    companion object {
        /** Any key that names no type, in any case, is UNSUPPORTED. */
        @JvmStatic
        fun fromKey(key: String?): PushMessageType =
                values().firstOrNull { it.key.equals(key, ignoreCase = true) } ?: UNSUPPORTED
    }
}

/** The push service's name for PushMessageType. */
typealias FirebaseMessageType = PushMessageType
