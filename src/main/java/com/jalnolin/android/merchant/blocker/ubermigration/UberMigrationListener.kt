/*
 * Callbacks that carousel pages and FAQ rows use to move, exit or open help.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

interface UberMigrationListener {
    fun onBackClicked()
    fun onPreviousPageClicked()
    fun onContinueClicked()
    fun onLinkClicked(origin: String)
    fun onDoneClicked()
    fun onUnknownPage()
}
