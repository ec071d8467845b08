/*
 * Stores AccountInfo records in a local database reached through one shared instance from
 * getInstance. Saving and deleting each start a new background thread and return at once.
 * loadAccounts queries on a BaseTask worker and hands the list, ordered by time descending, to the
 * caller's callback from onPostExecute. Because writes run on their own threads, a load started
 * right after a save or delete can finish before that change is applied.
 */
package com.app.db;

import android.content.Context;
import android.os.Environment;

import com.app.common.AppUtils;
import com.app.entity.model.AccountInfo;
import com.base.task.BaseTask;
import com.base.util.LogUtil;
import com.base.util.db.DatabaseUtil;
import com.base.util.file.StoragePaths;

import java.util.List;

public class AccountDatabase {

    private String dbFileName = "account.db";
    private final DatabaseUtil db;

    /**
     * When internal memory is reported full, the database file goes under the external storage
     * directory plus the app directory path; otherwise it is created by file name alone in the
     * default location.
     */
    public AccountDatabase(Context context) {
        if (AppUtils.isInternalMemoryFull(context, true)) {
            db = DatabaseUtil.create(context, Environment.getExternalStorageDirectory().getPath()
                    + StoragePaths.appDir, dbFileName, true);
        } else {
            db = DatabaseUtil.create(context, dbFileName);
        }
        if (LogUtil.enabled) {
            LogUtil.info("isInternalMemoryFull ALWAccountDb db path " +db.getPath());
        }

    }

    private static AccountDatabase instance;

    /**
     * The context is used only by the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static synchronized AccountDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AccountDatabase(context);
        }
        return instance;
    }

    public interface Callback2<T> {
        void callBack(T result);
    }

    public void saveAccount(final AccountInfo account) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.log("Test", "保存账号信息:" + account.getMemberId());
                // The member id is passed as the key for the stored record.
                db.save(account, account.getMemberId(), AccountInfo.class);
            }
        }).start();
    }

    public void loadAccounts(final Callback2<List<AccountInfo>> callback) {
        BaseTask<Void, Void, List<AccountInfo>> task = new BaseTask<Void, Void, List<AccountInfo>>() {

            @Override
            protected List<AccountInfo> doInBackground(Void... params) {
                return queryAccounts(params);
            }

            @Override
            protected void onPostExecute(List<AccountInfo> accounts) {
                deliverAccounts(accounts);
            }

            protected List<AccountInfo> queryAccounts(Void... params) {
                return db.query(AccountInfo.class, "time desc");
            }

            protected void deliverAccounts(List<AccountInfo> accounts) {
                callback.callBack(accounts);
            }
        };
        task.execute();
    }

    public void deleteAccount(final String memberId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.log("Test", "根据会员id删除数据");
                // Two removals are made with the same member id: first through remove, then a
                // delete of the AccountInfo row by that id.
                db.remove(memberId);
                db.deleteById(AccountInfo.class, (Object) memberId);
            }
        }).start();
    }

}
