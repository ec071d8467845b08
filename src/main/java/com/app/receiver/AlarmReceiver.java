/*
 * Schedules and cancels repeating inexact alarms that fire broadcasts back to this receiver;
 * whatever the action, onReceive only starts ScreenListenerServer, so each loop wakes the service
 * periodically. The static helpers use the application context, so they need no receiver instance.
 */
package com.app.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.app.service.ScreenListenerServer;
import com.base.BaseApplication;

/**
 * The app's background loops: repeating alarms (notification, nearby and gift loops) that come
 * back to this receiver, which keeps the background service {@link ScreenListenerServer} running;
 * the service schedules the loops again when it starts. The service's restart broadcast
 * ("com.ralvavia.dfreceiver.restart") is handled the same way.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String ACTION_NOTIFICATION_LOOP = "com.app.receiver.NOTIFICATION_LOOP";
    private static final String ACTION_NEARBY_LOOP = "com.app.receiver.NEARBY_LOOP";
    private static final String ACTION_GIFT_LOOP = "com.app.receiver.GIFT_LOOP";
    private static final String ACTION_VIDEO_MSG_LOOP = "com.app.receiver.VIDEO_MSG_LOOP";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not checked, so every alarm and any other broadcast reaching this
        // receiver has the same effect.
        context.startService(new Intent(context, ScreenListenerServer.class));
    }

    private static PendingIntent loop(Context context, String action) {
        Intent intent = new Intent(context, AlarmReceiver.class).setAction(action);
        // Every loop uses request code 0, but the actions differ, so each action gets its own
        // PendingIntent; FLAG_UPDATE_CURRENT reuses the existing one for that action.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void schedule(String action, long intervalMillis) {
        Context context = BaseApplication.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device; the first alarm comes
        // one interval from now, and scheduling the same action again replaces its earlier alarm.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalMillis,
                intervalMillis, loop(context, action));
    }

    private static void cancel(String action) {
        Context context = BaseApplication.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling rebuilds an equal PendingIntent (same component and action), which is what
        // AlarmManager matches on.
        alarmManager.cancel(loop(context, action));
    }

    public static void startNotificationLoop() {
        schedule(ACTION_NOTIFICATION_LOOP, AlarmManager.INTERVAL_FIFTEEN_MINUTES);
    }

    public static void stopNotificationLoop() {
        cancel(ACTION_NOTIFICATION_LOOP);
    }

    public static void scheduleNearbyLoop() {
        schedule(ACTION_NEARBY_LOOP, AlarmManager.INTERVAL_HALF_HOUR);
    }

    public static void scheduleGfitLoop() {
        schedule(ACTION_GIFT_LOOP, AlarmManager.INTERVAL_HOUR);
    }

    public static void cancelVideoMsgLoop() {
        cancel(ACTION_VIDEO_MSG_LOOP);
    }
}
