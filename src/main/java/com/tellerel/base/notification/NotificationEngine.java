/*
 * Declares the operations of a component that shows, updates, schedules and cancels notifications
 * described by NotificationDetail. initialize returns the engine itself, so calls can be chained,
 * and uninitialize is its counterpart. Three getters return intent action strings for clicks,
 * cancels and alarms.
 */
package com.tellerel.base.notification;

import android.content.Context;

import com.tellerel.base.rule.BusinessRequirement;

import java.util.Map;

public interface NotificationEngine {
    NotificationEngine initialize(final Context context);

    void uninitialize();

    String getClickedIntentAction();

    String getCancelIntentAction();

    String getAlarmIntentAction();

    void registerBusinessRules(final Map<Integer, BusinessRequirement<Context>> businessRules);

    NotificationDetail getShowingNotification(final int id);

    void displayNotification(final NotificationDetail notificationDetail);

    void update(NotificationDetail notificationDetail);

    void displayPendingNotifications();

    void displayScheduledNotification(final int iteration);

    int getDisplayIterationForScheduled(final int singletonId);

    void cancelScheduledNotification(final int iteration);

    void cancelNotification(int id);

    void cancelNotification(final String tag);

    void cancelNotification(final int id, final String tag);
}
