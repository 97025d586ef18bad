/*
 * Single-method contract: implementers hand callers a DashboardViewModel via getNavigation.
 */
package com.jalnolin.android.merchant.base

interface NavigationProvider {
    fun getNavigation(): DashboardViewModel
}
