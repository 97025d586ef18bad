/*
 * Turns a KioskRoute, given alone or taken from a ButtonInfo, into the Intent that opens the
 * matching screen. buttonIntent only extracts the route and link and delegates to routeIntent.
 * Routes without a branch give null, so callers must handle a null Intent.
 */
package com.jalnolin.android.merchant.util

import android.content.Context
import android.content.Intent
import com.jalnolin.android.merchant.blocker.BlockerActivity
import com.jalnolin.android.merchant.blocker.BlockerUseCase
import com.jalnolin.android.merchant.completed.CompletedJobsActivity
import com.jalnolin.android.merchant.helpsupport.HelpCenterSource
import com.jalnolin.android.merchant.helpsupport.HelpSupportActivity
import com.jalnolin.android.merchant.promos.PromotionsActivity
import com.jalnolin.android.merchant.service.model.insights.ButtonInfo
import com.jalnolin.android.merchant.service.model.insights.KioskRoute
import com.jalnolin.android.merchant.storehours.StoreHoursActivity
import com.jalnolin.android.merchant.storemenu.StoreMenuActivity
import com.jalnolin.android.merchant.storesettings.StoreSettingsActivity

/**
 * Helper for translating [KioskRoute]'s into actionable intents.
 */
object KioskRouteIntents {
    @JvmStatic
    fun buttonIntent(context: Context, buttonInfo: ButtonInfo): Intent? {
        // Both the route and the link come from the button, and the link is used only when the
        // route is HCS.
        return routeIntent(context, buttonInfo.getKioskRoute(), buttonInfo.link)
    }

    @JvmStatic
    fun routeIntent(context: Context, kioskRoute: KioskRoute, link: String?): Intent? {
        return when (kioskRoute) {
            // AUTO_CONFIRM and PRINTER open the same settings screen, with no extra data in the
            // intent.
            KioskRoute.AUTO_CONFIRM,
            KioskRoute.PRINTER -> Intent(context, StoreSettingsActivity::class.java)

            KioskRoute.COMPLETED_JOBS -> Intent(context, CompletedJobsActivity::class.java)
            KioskRoute.HOURS -> Intent(context, StoreHoursActivity::class.java)
            KioskRoute.CATALOG -> StoreMenuActivity.createIntent(context)
            KioskRoute.PROMOTIONS -> PromotionsActivity.newIntent(context)

            KioskRoute.UBER_MIGRATION -> BlockerActivity.createIntent(context, BlockerUseCase.UBER_MIGRATION_GUIDE_CAROUSEL)

            KioskRoute.HCS -> HelpSupportActivity.FACTORY.createIntent(context, HelpCenterSource.NEWS_FEED, link)
            KioskRoute.SETTINGS_INTERNET -> IntentHelper.createWifiSettingsIntent()

            else -> null
        }
    }
}
