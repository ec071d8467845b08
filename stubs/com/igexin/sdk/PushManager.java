/*
 * Stand-in for the Getui push SDK (com.igexin.sdk; not served, and its pushes need Getui's
 * servers): initialize starts the app's push service; registerPushIntentService hands the app's
 * intent service its client id, one per install kept in the stand-in's own preferences, as the
 * SDK does once registered. pushMessageToSingle plays Getui's push server: a payload pushed to
 * that client id reaches the registered intent service, on the app's main thread. Only an app in
 * the pusher's own process is reached.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static PushManager instance;
    /** The client id handed out, and the app and intent service it was handed to. */
    private static String registeredId;
    private static Context registeredContext;
    private static GTIntentService registered;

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
        String id = clientId(context);
        GTIntentService service;
        try {
            service = intentService.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        synchronized (PushManager.class) {
            registeredId = id;
            registeredContext = context;
            registered = service;
        }
        new Handler(Looper.getMainLooper()).post(() -> service.onReceiveClientId(context, id));
    }

    /** Getui's push server: hands the payload to the intent service registered with this client id, if any. */
    public static void pushMessageToSingle(String clientId, byte[] payload) {
        Context context;
        GTIntentService service;
        synchronized (PushManager.class) {
            if (!clientId.equals(registeredId)) {
                return;
            }
            context = registeredContext;
            service = registered;
        }
        new Handler(Looper.getMainLooper()).post(() -> service.onReceiveMessageData(context, new GTTransmitMessage(payload)));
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
