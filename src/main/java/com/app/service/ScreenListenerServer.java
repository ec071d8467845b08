/*
 * Runs as an unbound background service that resets the AlarmReceiver loops when it is created,
 * and resets them again whenever TimeChangeWatcher reports a time change. onStartCommand only logs
 * and returns START_STICKY, which asks the system to recreate the service after it is killed.
 * onDestroy leaves foreground state and broadcasts a restart action. In debug builds each
 * lifecycle step is logged both to the tagged log and to the CacheUtil log.
 */
package com.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.receiver.AlarmReceiver;
import com.app.receiver.TimeChangeWatcher;
import com.base.util.LogUtil;
import com.base.util.cache.CacheUtil;

/**
 * 后台服务
 */

public class ScreenListenerServer extends Service {

    public ScreenListenerServer() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is used only in started mode.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (LogUtil.debug) {
            LogUtil.logTagged("loop", "ScreenListenerServer OnCreate");
            CacheUtil.writeLog("ScreenListenerServer Service OnCreate");
        }

        // The stop-then-start pair resets the notification loop on each creation; the same five
        // calls repeat in onTimeChanged so that schedules follow a clock change.
        AlarmReceiver.stopNotificationLoop();
        AlarmReceiver.startNotificationLoop();
        AlarmReceiver.scheduleNearbyLoop();
        AlarmReceiver.scheduleGfitLoop();
        AlarmReceiver.cancelVideoMsgLoop();
        new TimeChangeWatcher(getApplicationContext())
                .setListener(new TimeChangeWatcher.TimeChangeListener() {
                    @Override
                    public void onTimeChanged() {
                        AlarmReceiver.stopNotificationLoop();
                        AlarmReceiver.startNotificationLoop();
                        AlarmReceiver.scheduleNearbyLoop();
                        AlarmReceiver.scheduleGfitLoop();
                        AlarmReceiver.cancelVideoMsgLoop();

                    }
                });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (LogUtil.debug) {
            LogUtil.logTagged("loop", "ScreenListenerServer onStartCommand " + startId);
            CacheUtil.writeLog("ScreenListenerServer onStartCommand " + startId);
        }

        return START_STICKY; // 重启
    }

    @Override
    public void onDestroy() {
        if (LogUtil.debug) {
            LogUtil.logTagged("loop", "ScreenListenerServer onDestroy");
            CacheUtil.writeLog("ScreenListenerServer onDestroy");
        }
        // Passing true also removes any foreground notification before the restart broadcast is
        // sent.
        stopForeground(true);
        sendBroadcast(new Intent("com.ralvavia.dfreceiver.restart"));

        super.onDestroy();
    }

}
