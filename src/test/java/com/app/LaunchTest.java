/*
 * Runs a full app start through AppStart.launch and checks which screen it ends on for three
 * states of the saved account: none, a newly registered one, and one whose password the server
 * refuses. Before each launch, the test sets the shared state (saved accounts, in-memory user and
 * session) that persists from one test to the next in a JVM.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.app.api.RequestManagerServerTest;
import com.app.db.AccountDatabase;
import com.app.entity.model.AccountInfo;
import com.app.lookUI.activity.GuideProcessActivity;
import com.app.lookUI.activity.MainActivity;
import com.base.AppStateManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.TestServer;

/** J01: launch and auto-login, through the start path. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Runs once per class, so the three tests share one server state and may see users that other
     * tests created.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.reset();
    }

    @Test
    public void firstLaunchReachesTheGuide() throws InterruptedException {
        // Clears saved accounts, user and session, so the launch finds nothing to log in with.
        Screens.newInstall();
        assertEquals(GuideProcessActivity.class, AppStart.launch().getClass());
    }

    @Test
    public void savedAccountLogsInAndShowsTheHomeFeed() throws InterruptedException {
        // Registering saves the account and sets a session; clearing only the in-memory user below
        // imitates a restart.
        String registerSession = RequestManagerServerTest.register().getSessionId();
        // A new start of the app: what it keeps in memory is gone, the saved account stays.
        LookApplication.getApp().setUser(null);
        Activity shown = AppStart.launch();
        assertEquals(MainActivity.class, shown.getClass());
        // Auto-login must have obtained a fresh session, not reused the one from registration.
        assertNotEquals(registerSession, AppStateManager.getInstance().getSessionId());
        // The first row is the nearest user the server lists (other tests' users may be nearer than the seed's).
        String nearest = TestServer.post(AppStateManager.getInstance().getSessionId(), "/search/getNearbyUsers")
                .getAsJsonArray("users").get(0).getAsJsonObject().get("nickName").getAsString();
        // describe writes "row N:" only for children of list views, so this proves the home list
        // has a first row showing that name.
        String screen = AppStart.describe(shown);
        assertTrue(screen, screen.contains("row 1:") && screen.contains(nearest));
    }

    @Test
    public void refusedPasswordFallsBackToTheGuide() throws InterruptedException {
        Screens.newInstall();
        // Saves an account for seed member 100001 with a password the server rejects.
        AccountInfo account = new AccountInfo();
        account.setAccount("seed100001");
        account.setPassword("not-the-password");
        account.setMemberId("100001");
        AccountDatabase accounts = AccountDatabase.getInstance(LookApplication.getApp());
        accounts.saveAccount(account);
        // saveAccount completes later, so the one-element array lets the lambda report success,
        // and each poll reloads until the account can be read; otherwise the launch could miss it.
        boolean[] saved = {false};
        RequestManagerServerTest.await(() -> {
            accounts.loadAccounts(list -> saved[0] = !list.isEmpty());
            return saved[0];
        });
        // The refused login sends the app back to the guide, not the home screen.
        assertEquals(GuideProcessActivity.class, AppStart.launch().getClass());
    }
}
