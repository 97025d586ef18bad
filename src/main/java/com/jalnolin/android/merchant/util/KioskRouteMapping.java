/*
 * Lookup table indexed by KioskRoute ordinal that gives each of nine routes a case number from 1
 * to 9 in the order assigned below. Any other route keeps the default 0. The table is filled once,
 * when the class initializes.
 */
package com.jalnolin.android.merchant.util;

import com.jalnolin.android.merchant.service.model.insights.KioskRoute;

public final class KioskRouteMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[KioskRoute.values().length];

    static {
        $EnumSwitchMapping$0[KioskRoute.CATALOG.ordinal()] = 1;
        $EnumSwitchMapping$0[KioskRoute.COMPLETED_JOBS.ordinal()] = 2;
        $EnumSwitchMapping$0[KioskRoute.HCS.ordinal()] = 3;
        $EnumSwitchMapping$0[KioskRoute.HOURS.ordinal()] = 4;
        $EnumSwitchMapping$0[KioskRoute.AUTO_CONFIRM.ordinal()] = 5;
        $EnumSwitchMapping$0[KioskRoute.PRINTER.ordinal()] = 6;
        $EnumSwitchMapping$0[KioskRoute.PROMOTIONS.ordinal()] = 7;
        $EnumSwitchMapping$0[KioskRoute.SETTINGS_INTERNET.ordinal()] = 8;
        $EnumSwitchMapping$0[KioskRoute.UBER_MIGRATION.ordinal()] = 9;
    }
}
