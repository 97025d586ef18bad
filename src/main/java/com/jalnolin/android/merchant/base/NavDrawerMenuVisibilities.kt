/*
 * Mutable flags for drawer rows; by default three rows show and two stay hidden.
 */
package com.jalnolin.android.merchant.base

data class NavDrawerMenuVisibilities(var showFoodFightRow: Boolean = false, 
									 var showStoreMenuRow: Boolean = true, 
									 var showPromotionRow: Boolean = true, 
									 var showPartnerStoreRow: Boolean = true,
									 var showUberMigration: Boolean = false)
