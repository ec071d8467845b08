package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.app.api.RequestManagerServerTest;
import com.app.db.AccountDatabase;
import com.app.entity.model.AccountInfo;
import com.app.entity.model.User;
import com.app.lookUI.activity.MainActivity;
import com.base.AppStateManager;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** What the job tests share: a new user at the home screen, and a user's click. */
public final class Screens {

    private Screens() {
    }

    /**
     * As on a new install, registers a new user (male, born 1995), then starts the app anew: its saved
     * account logs in to MainActivity.
     */
    public static MainActivity home() throws InterruptedException {
        newInstall();
        String id = RequestManagerServerTest.register().getUser().getId();
        // The account is saved on a thread of its own: the start reads it once it is there.
        while (savedAccounts().isEmpty()) {
            Thread.sleep(10);
        }
        LookApplication.getApp().setUser(null);
        Activity shown = AppStart.launch();
        assertEquals(MainActivity.class, shown.getClass());
        assertEquals(id, me().getId());
        return (MainActivity) shown;
    }

    /** As on a new install: no saved account, no user, no session (they outlive a test in one JVM). */
    public static void newInstall() throws InterruptedException {
        ApiServer.start();
        AccountDatabase accounts = AccountDatabase.getInstance(LookApplication.getApp());
        for (List<AccountInfo> saved = savedAccounts(); !saved.isEmpty(); saved = savedAccounts()) {
            for (AccountInfo account : saved) {
                accounts.deleteAccount(account.getMemberId());
            }
        }
        LookApplication.getApp().setUser(null);
        AppStateManager.getInstance().setSessionId(null);
    }

    private static List<AccountInfo> savedAccounts() throws InterruptedException {
        List<AccountInfo> saved = new ArrayList<>();
        boolean[] loaded = {false};
        AccountDatabase.getInstance(LookApplication.getApp()).loadAccounts(list -> {
            saved.addAll(list);
            loaded[0] = true;
        });
        RequestManagerServerTest.await(() -> loaded[0]);
        return saved;
    }

    /** The logged-in user. */
    public static User me() {
        return LookApplication.getApp().getUser();
    }

    /** Clicks the view of that id on the screen, as a user would; returns the screen that shows once the app rests. */
    public static Activity click(Activity on, int id) {
        return click(on, on.findViewById(id));
    }

    public static Activity click(Activity on, View view) {
        assertNotNull("no such view on " + on.getClass().getSimpleName(), view);
        view.performClick();
        return AppStart.follow(on);
    }
}
