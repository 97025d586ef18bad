/*
 * Holds four int tables, each indexed by an enum constant's ordinal, that turn NewsFeedType,
 * InsightCard.CardType, NotificationType and BlockerType constants into small case numbers
 * starting at 1. Any constant not written stays 0, the int array default. Every table is sized to
 * its enum's values().length, so every ordinal is in range. All four are filled once, in the
 * static initializer, when the class is first loaded.
 */
package com.jalnolin.android.merchant.analytics;

import com.jalnolin.android.merchant.blocker.BlockerType;
import com.jalnolin.android.merchant.jobs.insights2.InsightCard;
import com.jalnolin.android.merchant.service.model.insights.newsfeed.NewsFeedType;
import com.jalnolin.android.merchant.service.model.notifications.NotificationType;

/**
 * Ordinal lookup tables for switches over news feed, feed card, notification and blocker types.
 */
public final class NewsFeedSwitchMap {
  /**
   * Only ANNOUNCEMENT is set, so a lookup yields 1 for it and 0 for every other NewsFeedType.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[NewsFeedType.values().length];
  public static final int[] $EnumSwitchMapping$1;
  public static final int[] $EnumSwitchMapping$2;
  public static final int[] $EnumSwitchMapping$3;

  static {
    $EnumSwitchMapping$0[NewsFeedType.ANNOUNCEMENT.ordinal()] = 1;
    // For example, KEY_STATS reads 5 here and any unlisted InsightCard.CardType reads 0.
    $EnumSwitchMapping$1 = new int[InsightCard.CardType.values().length];
    $EnumSwitchMapping$1[InsightCard.CardType.ANNOUNCEMENT.ordinal()] = 1;
    $EnumSwitchMapping$1[InsightCard.CardType.CLOSING_REPORT.ordinal()] = 2;
    $EnumSwitchMapping$1[InsightCard.CardType.FOOD_FIGHT.ordinal()] = 3;
    $EnumSwitchMapping$1[InsightCard.CardType.HOLIDAY_CARD.ordinal()] = 4;
    $EnumSwitchMapping$1[InsightCard.CardType.KEY_STATS.ordinal()] = 5;
    $EnumSwitchMapping$1[InsightCard.CardType.STORE_HOURS.ordinal()] = 6;
    $EnumSwitchMapping$1[InsightCard.CardType.SET_PREP_TIME.ordinal()] = 7;
    $EnumSwitchMapping$2 = new int[NotificationType.values().length];
    // Only four NotificationType constants get numbers here, so error types such as ERROR_PRINTER
    // read 0 in this table.
    $EnumSwitchMapping$2[NotificationType.CREATED.ordinal()] = 1;
    $EnumSwitchMapping$2[NotificationType.CREATED_REMINDER.ordinal()] = 2;
    $EnumSwitchMapping$2[NotificationType.CANCELLED.ordinal()] = 3;
    $EnumSwitchMapping$2[NotificationType.MISSING_ITEM_REPORTED.ordinal()] = 4;
    // The numbers follow the order written below, not the enum's own order, so UNSUPPORTED reads 8
    // whatever its ordinal is.
    $EnumSwitchMapping$3 = new int[BlockerType.values().length];
    $EnumSwitchMapping$3[BlockerType.DND_ACCESS.ordinal()] = 1;
    $EnumSwitchMapping$3[BlockerType.REGULAR_APP_UPDATE.ordinal()] = 2;
    $EnumSwitchMapping$3[BlockerType.KNOX_UNENROLL_GUIDE.ordinal()] = 3;
    $EnumSwitchMapping$3[BlockerType.DND_ACCESS_AGGRESSIVE.ordinal()] = 4;
    $EnumSwitchMapping$3[BlockerType.REGULAR_APP_UPDATE_AGGRESSIVE.ordinal()] = 5;
    $EnumSwitchMapping$3[BlockerType.DND_ACCESS_FORCED.ordinal()] = 6;
    $EnumSwitchMapping$3[BlockerType.FORCED_APP_UPDATE.ordinal()] = 7;
    $EnumSwitchMapping$3[BlockerType.UNSUPPORTED.ordinal()] = 8;
  }
}
