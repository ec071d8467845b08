/*
 * Stand-in for Baidu's location SDK (not served; the real one needs its native library and servers):
 * a location client that finds the device where the settings say it is. The system properties
 * location.province, location.city, location.district, location.latitude and location.longitude
 * (bd09ll) give the place; without them it is the default below. start() and requestLocation()
 * hand a fix to the registered listeners on the main thread, and again every scan span of the
 * options when that is 1000 ms or more; stop() stops.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = new BDLocation(
                    System.getProperty("location.province", "北京市"),
                    System.getProperty("location.city", "北京市"),
                    System.getProperty("location.district", "东城区"),
                    Double.parseDouble(System.getProperty("location.latitude", "39.9288")),
                    Double.parseDouble(System.getProperty("location.longitude", "116.4166")));
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(locate);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for one fix now; 0 when it is under way, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.removeCallbacks(locate);
        handler.post(locate);
        return 0;
    }
}
