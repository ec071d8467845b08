/*
 * Checks AccountDatabase and DbManager against SQLite under Robolectric. Both hand their results
 * to callbacks on the main thread, so await idles the main looper and polls a supplier until it
 * yields a non-null value. reset drops DbManager and the AccountDatabase singleton before and
 * after each test, so every test opens fresh instances; setUp sets the member id before that.
 */
package com.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.LookApplication;
import com.app.entity.model.AccountInfo;
import com.app.entity.model.Message;
import com.app.entity.model.User;
import com.app.storage.SettingsPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local databases on SQLite through the ORM: saved accounts (AccountDatabase) and chat messages
 * (DbManager). Their work runs on background threads and answers on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    @Before
    public void setUp() throws Exception {
        // Set before reset and before any database instance is created in the test.
        SettingsPreferences.getInstance().setMemberId("m1");
        reset();
    }

    @After
    public void reset() throws Exception {
        // AccountDatabase's private static instance field is cleared by reflection; otherwise a
        // singleton created in an earlier test would be reused.
        DbManager.release();
        Field instance = AccountDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the value is there (at most 5 s). */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // 500 tries with a 10 ms sleep is about 5 s plus idle time; null means not yet, so a
        // callback that delivers null cannot be awaited.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) {
                return v;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer");
    }

    /**
     * A load can run before an earlier save or delete has finished, so it retries up to 100 times,
     * 20 ms apart, until the size matches; a fresh AtomicReference per load keeps an earlier
     * answer from being taken for a new one.
     */
    private static List<AccountInfo> loadAccounts(AccountDatabase db, int expected) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            AtomicReference<List<AccountInfo>> result = new AtomicReference<>();
            db.loadAccounts(result::set);
            List<AccountInfo> accounts = await(result::get);
            if (accounts.size() == expected) {
                return accounts;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("accounts never reached " + expected);
    }

    /**
     * The account name is "138" followed by the member id, for example "138u1".
     */
    private static AccountInfo account(String memberId, String password, String time) {
        AccountInfo account = new AccountInfo();
        account.setAccount("138" + memberId);
        account.setPassword(password);
        account.setMemberId(memberId);
        account.setTime(time);
        return account;
    }

    @Test
    public void accountsAreKeptOnePerMemberNewestFirst() throws Exception {
        AccountDatabase db = AccountDatabase.getInstance(LookApplication.getInstance());
        db.saveAccount(account("u1", "p1", "2024-01-01 10:00:00"));
        db.saveAccount(account("u2", "p2", "2024-02-01 10:00:00"));
        // Accounts come back newest time first, so u2, saved with the later time, comes before u1.
        List<AccountInfo> accounts = loadAccounts(db, 2);
        assertEquals("u2", accounts.get(0).getMemberId());
        assertEquals("u1", accounts.get(1).getMemberId());

        // Saving an existing member id replaces its row, so the count stays 2; the size alone
        // cannot show that the save landed, so the loop waits for u1 to move to the front.
        db.saveAccount(account("u1", "new", "2024-03-01 10:00:00"));
        for (int i = 0; i < 100 && !"u1".equals(accounts.get(0).getMemberId()); i++) {
            Thread.sleep(20);
            accounts = loadAccounts(db, 2);
        }
        assertEquals("u1", accounts.get(0).getMemberId());
        assertEquals("new", accounts.get(0).getPassword());

        // Deletion is by member id; only u2 should remain.
        db.deleteAccount("u1");
        accounts = loadAccounts(db, 1);
        assertEquals("u2", accounts.get(0).getMemberId());
    }

    /**
     * Every test message is sent by u9 and carries its user view.
     */
    private static Message message(String id, String time, String content) {
        Message message = new Message();
        message.setId(id);
        message.setSendTime(time);
        message.setContent(content);
        message.setSendUserId("u9");
        message.setUserView(new User("u9", "http://api.example/files/u9.png", "小九"));
        return message;
    }

    @Test
    public void messagesAreStoredCountedListedAndDeletedPerChat() throws Exception {
        DbManager db = DbManager.getInstance(LookApplication.getInstance());
        ArrayList<Message> messages = new ArrayList<>();
        messages.add(message("a", "2024-01-01 10:02", "second"));
        messages.add(message("b", "2024-01-01 10:01", "first"));
        messages.add(message("c", "2024-01-01 10:03", ""));
        AtomicReference<Boolean> saved = new AtomicReference<>();
        // The third message has empty content.
        db.saveMessages(new User("u9", null, "小九"), "c", messages, () -> saved.set(true));
        await(saved::get);

        AtomicReference<Integer> count = new AtomicReference<>();
        db.getMessageCount("u9", count::set);
        // All three messages count for u9, the one with empty content included.
        assertEquals(3, (int) await(count::get));

        AtomicReference<List<Message>> list = new AtomicReference<>();
        // The test expects two messages on page 1 of size 10, so the empty one is not listed, and
        // the rest come in order of send time, earliest first: 10:01 before 10:02.
        db.getUserMsgList("u9", 1, 10, list::set);
        List<Message> page = await(list::get);
        assertEquals(2, page.size());
        assertEquals("first", page.get(0).getContent());
        assertEquals("second", page.get(1).getContent());
        // The nickname comes back from the stored user view.
        assertEquals("小九", page.get(1).getUserView().getNickName());

        AtomicReference<Integer> other = new AtomicReference<>();
        // Another user's chat has no messages.
        db.getMessageCount("u8", other::set);
        assertEquals(0, (int) await(other::get));

        AtomicReference<Boolean> deleted = new AtomicReference<>();
        db.deleteMessages("u9", () -> deleted.set(true));
        await(deleted::get);
        AtomicReference<Integer> after = new AtomicReference<>();
        db.getMessageCount("u9", after::set);
        assertEquals(0, (int) await(after::get));
        // Messages loaded before the delete still hold their user view JSON after it.
        assertTrue(page.get(0).getUserViewJson().contains("u9"));
    }
}
