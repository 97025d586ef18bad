/*
 * Callers turn the backend string into an entry with fromColor, which never returns null, then
 * read the three resource ids from that entry.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.jalnolin.android.merchant.R

/**
 * The migration state the backend sends as a colour name. drawable is the intro background,
 * rippleColor the intro buttons' ripple (null hides them) and firstPageBgColor the first page image
 * background.
 */
enum class UberMigrationStatusColor(
    @DrawableRes val drawable: Int,
    @ColorRes val rippleColor: Int?,
    @ColorRes val firstPageBgColor: Int
) {
    GREEN(R.drawable.bg_uber_migration_green, R.color.background_ripple, R.color.green_mid),
    ORANGE(R.drawable.bg_uber_migration_orange, R.color.background_ripple, R.color.orange_v2),
    RED(R.drawable.bg_uber_migration_red, R.color.background_ripple, R.color.red_accent),
    /**
     * BLACK and UNKNOWN share the black drawable and the default text colour and differ only in
     * ripple, which UNKNOWN leaves null.
     */
    BLACK(R.drawable.bg_uber_migration_black, R.color.ripple_light, R.color.text_color_default),
    UNKNOWN(R.drawable.bg_uber_migration_black, null, R.color.text_color_default);

    /**
     * The input is trimmed before a case-insensitive match: " Green " becomes GREEN, while
     * "purple" falls back to UNKNOWN.
     */
    companion object {
        /** Matches the colour name in any case; any other name is UNKNOWN. */
        fun fromColor(color: String): UberMigrationStatusColor =
            values().firstOrNull { it.name.equals(color.trim(), ignoreCase = true) } ?: UNKNOWN
    }
}

/** The Kotlin code's name for UberMigrationStatusColor. */
typealias MigrationState = UberMigrationStatusColor
