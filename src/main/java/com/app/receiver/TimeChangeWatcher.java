/*
 * Registers itself for time, date and time-zone broadcasts as soon as it is built, then forwards
 * each one to the listener without telling which kind it was.
 */
package com.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the system time, date or time zone is changed.
 */
public class TimeChangeWatcher extends BroadcastReceiver {

    public interface TimeChangeListener {
        void onTimeChanged();
    }

    private TimeChangeListener listener;

    public TimeChangeWatcher(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Registration happens on the given context at construction, so that context holds the
        // receiver until it is unregistered there.
        context.registerReceiver(this, filter);
    }

    public void setListener(TimeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setListener is called are dropped.
        if (listener != null) {
            listener.onTimeChanged();
        }
    }
}
