package com.app.lookUI;

import com.app.LookApplication;
import com.app.api.RequestManagerServerTest;
import com.app.db.AccountDatabase;
import com.app.entity.model.AccountInfo;

import java.util.List;

/** The saved accounts outlive a test (the database is a singleton): the job tests forget theirs, so the next start is a first one. */
final class SavedAccounts {

    private SavedAccounts() {
    }

    static void forget() throws InterruptedException {
        AccountDatabase accounts = AccountDatabase.getInstance(LookApplication.getApp());
        List<?>[] saved = {null};
        do {
            saved[0] = null;
            accounts.loadAccounts(list -> saved[0] = list);
            RequestManagerServerTest.await(() -> saved[0] != null);
            for (Object account : saved[0]) {
                accounts.deleteAccount(((AccountInfo) account).getMemberId());
            }
        } while (!saved[0].isEmpty());
    }
}
