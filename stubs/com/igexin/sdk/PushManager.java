/*
 * Stand-in for the Getui push SDK (com.igexin.sdk; not served, and its pushes need Getui's
 * servers): initialize starts the app's push service; registerPushIntentService hands the app's
 * intent service its client id, one per install kept in the stand-in's own preferences, as the
 * SDK does once registered. No message is ever pushed, as no push server is there.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<? extends Service> pushService) {
        context.startService(new Intent(context, pushService));
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        context.startService(new Intent(context, intentService).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId(context)));
    }

    /** Drops the alias of the user on this device; true when the request is taken. */
    public boolean unBindAlias(Context context, String alias, boolean onlyThisClient) {
        return true;
    }

    private static synchronized String clientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("clientid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", id).commit();
        }
        return id;
    }
}
