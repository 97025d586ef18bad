/*
 * Hooks that a job list host implements; retry, refresh, scroll-end and empty-state default to
 * no-ops, and the rest are required.
 */
package com.jalnolin.android.merchant.jobs.list

interface JobListCallbacks {

    fun onRetry() {} // no-op

    fun onRefresh() {} // no-op

    fun isItemVisible(position: Int): Boolean

    fun onSelectionChanged()

    fun onScrollEnd() {} //no-op

    fun onEmptyStateShown() {

    }

    fun onDataLoaded()

    fun itemCount(): Int

    fun itemTypeAt(position: Int): Int
}
