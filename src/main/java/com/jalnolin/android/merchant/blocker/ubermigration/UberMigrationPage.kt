/*
 * Page kinds; UberMigrationCarouselAdapter picks which appear and their order.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

enum class UberMigrationPage {
    DETAILS, FAQ, CREDS
}
