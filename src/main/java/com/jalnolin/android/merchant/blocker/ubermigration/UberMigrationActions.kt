/*
 * Declares back, next, done and link callbacks; onLinkClicked carries a label string.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

interface UberMigrationActions {
    fun onBackClicked()
    fun onNextClicked()
    fun onDoneClicked()
    fun onLinkClicked(link: String)
}
