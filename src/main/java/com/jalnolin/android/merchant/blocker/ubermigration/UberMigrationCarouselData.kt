/*
 * Carousel inputs; a null credentialsEmail means the adapter adds no CREDS page.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

data class UberMigrationCarouselData(
        val uberMigrationState: MigrationState,
        val introTitle: String,
        val introMessage: String,
        val credentialsEmail: String?,
        val credentialsString: String?
)
