/*
 * Calls RequestManager as the app does against the test server and provides helpers that other
 * tests reuse: await runs the main looper until a condition holds, Outcome records what one
 * HttpCallback receives, and register creates a new user. Each test issues a call with an Outcome
 * and waits on it. It then checks the API name, the parsed response or the error number and
 * message, and the effects on AppStateManager, LookApplication, the account database and the sent
 * broadcasts.
 */
package com.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.app.LookApplication;
import com.app.db.AccountDatabase;
import com.app.entity.model.AccountInfo;
import com.app.entity.model.User;
import com.app.entity.request.LoginMobileRequest;
import com.app.entity.request.UserRegRequest;
import com.app.entity.response.InitAppResponse;
import com.app.entity.response.MyInfoResponse;
import com.app.entity.response.UserReturnResponse;
import com.base.AppStateManager;
import com.base.util.callback.HttpCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import apiserver.TestServer;

/** RequestManager as the app calls it, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerServerTest {

    /**
     * Runs once per class, so users registered by one test stay on the server for the others.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.reset();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The deadline is fixed once, at 10000 ms from now; the final assertion checks the
        // condition again, so it still passes if the condition turned true during the last idle.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Callbacks posted to the main looper run only while it is idled here, so without this
            // call done would not be set.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /** The outcome of one call. */
    static class Outcome implements HttpCallback {
        /**
         * Read by the await loop; volatile makes a write from a callback on another thread visible
         * to that loop.
         */
        volatile boolean done;
        String apiName;
        Object response;
        int errorNo;
        String errorMsg;

        @Override
        public void onResponeStart(String apiName) {
        }

        @Override
        public void onLoading(String apiName, long totalSize, long currentSize) {
        }

        /**
         * Both callbacks set done, so await returns on success or failure; fields for the path not
         * taken keep null or 0.
         */
        @Override
        public void onSuccess(String apiName, Object o) {
            this.apiName = apiName;
            response = o;
            done = true;
        }

        @Override
        public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
            this.apiName = apiName;
            this.errorNo = errorNo;
            errorMsg = strMsg;
            done = true;
        }

        /**
         * Returns this so a call and its wait can be chained.
         */
        Outcome await() throws InterruptedException {
            RequestManagerServerTest.await(() -> done);
            return this;
        }
    }

    /**
     * Uses a fixed birthday and returns the cast response, which is null if registration failed,
     * because only onSuccess sets response.
     */
    public static UserReturnResponse register() throws InterruptedException {
        Outcome reg = new Outcome();
        RequestManager.getInstance().register(new UserRegRequest("1995-05-05", 0, null), UserReturnResponse.class, reg);
        return (UserReturnResponse) reg.await().response;
    }

    @Test
    public void initAppIsAnswered() throws InterruptedException {
        Outcome init = new Outcome();
        RequestManager.getInstance().requestInitApp(InitAppResponse.class, init);
        init.await();
        assertEquals("/sys/initApp", init.apiName);
        // An isSucceed value of 1 marks a successful reply.
        assertEquals(1, ((InitAppResponse) init.response).getIsSucceed());
    }

    // Two screens asking the same API at once each get their own answer, whatever is asked after them.
    @Test
    public void twoCallersOfOneApiEachGetTheirOwnAnswer() throws InterruptedException {
        // All three calls are issued before any wait, so two initApp requests are in flight at
        // once; each Outcome must receive the answer to its own call.
        Outcome first = new Outcome(), second = new Outcome(), later = new Outcome();
        RequestManager.getInstance().requestInitApp(InitAppResponse.class, first);
        RequestManager.getInstance().requestInitApp(InitAppResponse.class, second);
        RequestManager.getInstance().getMyInfo(MyInfoResponse.class, later);
        assertEquals("/sys/initApp", first.await().apiName);
        assertEquals("/sys/initApp", second.await().apiName);
        assertEquals("/user/myInfo", later.await().apiName);
    }

    @Test
    public void registerThenLoginByPasswordSavesTheSession() throws InterruptedException {
        User registered = register().getUser();
        Outcome login = new Outcome();
        RequestManager.getInstance().loginMobile(new LoginMobileRequest(registered.getUserName(), registered.getPassword(), null),
                UserReturnResponse.class, login);
        // The password and user name come from the register reply, so the login uses what the
        // server created.
        UserReturnResponse reply = (UserReturnResponse) login.await().response;
        assertEquals(1, reply.getIsSucceed());
        // Login must store the reply's session in AppStateManager, the server must map that
        // session to the registered user, and the application must hold that user.
        String sessionId = AppStateManager.getInstance().getSessionId();
        assertEquals(reply.getSessionId(), sessionId);
        assertEquals(registered.getId(), ApiServer.start().store().userIdOfSession(sessionId));
        assertEquals(registered.getId(), LookApplication.getApp().getUser().getId());
        List<AccountInfo> saved = new ArrayList<>();
        // The account is saved asynchronously, so each poll loads again and adds matches; saved
        // may gain repeats, so only the first is checked.
        await(() -> {
            AccountDatabase.getInstance(LookApplication.getApp()).loadAccounts(accounts -> {
                for (AccountInfo account : accounts) {
                    if (registered.getUserName().equals(account.getAccount())) {
                        saved.add(account);
                    }
                }
            });
            return !saved.isEmpty();
        });
        assertEquals(registered.getPassword(), saved.get(0).getPassword());
    }

    @Test
    public void wrongPasswordFailsWithTheServersMessage() throws InterruptedException {
        User registered = register().getUser();
        Outcome login = new Outcome();
        RequestManager.getInstance().loginMobile(new LoginMobileRequest(registered.getUserName(), "wrong-password", null),
                UserReturnResponse.class, login);
        login.await();
        assertEquals("/user/login", login.apiName);
        assertEquals("账号或密码错误", login.errorMsg);
    }

    @Test
    public void unknownSessionResetsTheLogin() throws InterruptedException {
        // A session the server does not know produces error -99.
        AppStateManager.getInstance().setSessionId("no-such-session");
        Outcome info = new Outcome();
        RequestManager.getInstance().getMyInfo(MyInfoResponse.class, info);
        info.await();
        assertEquals(-99, info.errorNo);
        List<Intent> sent = shadowOf(LookApplication.getApp()).getBroadcastIntents();
        // Only the most recent broadcast is checked; it must be the reset-login action carrying
        // the same code.
        Intent reset = sent.get(sent.size() - 1);
        assertEquals("com.base.RESET_LOGIN", reset.getAction());
        assertEquals(-99, reset.getIntExtra("errorCode", 0));
    }
}
