package com.jalnolin.android.merchant.notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationUpdate {

  List<NotificationConfig> activeNotifications;
  List<NotificationConfig> completeNotifications;

  /**
   * Copy of all notifications passed to the constructor.
   */
  public List<NotificationConfig> notifications;

  private androidx.recyclerview.widget.DiffUtil.DiffResult activeDiffResult;
  private androidx.recyclerview.widget.DiffUtil.DiffResult completeDiffResult;

  /**
   * Expects every active item before the first completed one. With [a, b, c, d] and c the first
   * completed item, active is [a, b] and complete is [c, d], even if d is not completed.
   */
  public NotificationUpdate(List<NotificationConfig> notifications) {
    // notifications
    // [a, b, c, d, e, f, g]
    // active, completed

    if (shared.common.android.util.collection.CollectionUtils.isEmpty(notifications)) {
      this.activeNotifications = new ArrayList<>();
      this.completeNotifications = new ArrayList<>();
      this.notifications = new ArrayList<>();
    } else {
      this.notifications = new ArrayList<>(notifications);

      // Starting at size means that with no completed item, the whole list counts as active.
      int middleIndex = notifications.size();

      for (int i = 0; i < notifications.size(); i++) {
        NotificationConfig notificationConfig = notifications.get(i);
        // go through the entire notifications list
        // once we reach a notif that is complete, it means everything after the current notif
        // is in the completed section
        if (notificationConfig.isCompleted()) {
          middleIndex = i;
          break;
        }
      }

      // subList returns a view of the caller's list, not of the copy in the notifications field,
      // so later changes to the caller's list show up here.
      activeNotifications = notifications.subList(0, middleIndex);

      if (middleIndex == notifications.size()) {
        // no more complete
        completeNotifications = new ArrayList<>();
      } else {
        // split active from complete
        completeNotifications = notifications.subList(middleIndex, notifications.size());
      }
    }
  }

  public List<NotificationConfig> getActiveNotifications() {
    return activeNotifications;
  }

  public List<NotificationConfig> getCompleteNotifications() {
    return completeNotifications;
  }

  @Override
  public String toString() {
    return "NotificationUpdate{"
        +"activeNotifications="+ activeNotifications
        +", completeNotifications="+ completeNotifications + ", "
        + "activeNotifDiffResult="+activeDiffResult + ", "
        + "completeNotifDiffResult="+completeDiffResult
        +'}';
  }
}
