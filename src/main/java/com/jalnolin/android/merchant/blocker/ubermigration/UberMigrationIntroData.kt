/*
 * Migration state with the intro title, message and button label.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

data class UberMigrationIntroData(
    val uberMigrationState: MigrationState,
    val introTitle: String,
    val introMessage: String,
    val introButtonText: String
)
