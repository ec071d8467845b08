/*
 * Keeps one SQLite database per member behind a lazily created singleton, and stores message-box
 * entries, chat messages and key/value config rows in it. Public methods do the database work on a
 * BaseTask or a plain thread, then report back through OnSaveListener or Callback2. The static
 * DbHelper is opened in the constructor and must exist before any other method runs. release
 * closes it and clears the singleton, so the next getInstance reopens the database under the
 * member id stored at that time.
 */
package com.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.app.LookApplication;
import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.storage.SettingsPreferences;
import com.app.config.AppConfig;
import com.app.entity.model.DBCfg;
import com.app.entity.model.Message;
import com.app.entity.model.MsgBox;
import com.app.entity.model.User;
import com.app.event.RefreshMsgBoxEvent;
import com.base.task.BaseTask;
import com.base.util.LogUtil;
import com.base.util.date.DateUtils;
import com.base.util.db.DbHelper;
import com.base.util.db.model.DbModel;
import com.base.util.db.table.TableInfo;
import com.base.util.io.PathConstants;
import com.base.util.text.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class DbManager {

	private static DbManager instance;
	/**
	 * Static, so every task and thread reads the helper that the latest constructor created.
	 */
	private static DbHelper database;
	/**
	 * Built as package name plus member id, with '.db' appended when the file is opened, e.g.
	 * com.example.app and 1001 give com.example.app1001.db.
	 */
	private String memberId = ""; // 数据库名称
	/**
	 * Handed to DbHelper together with upgradeListener, which drops every table when an upgrade
	 * runs.
	 */
	private int dbVersion = 20180702; // 数据库版本

	private DbManager(Context context) {
		String currentId = SettingsPreferences.getInstance().getMemberId();
		memberId = buildDbName(context, currentId);
		if (LogUtil.DEBUG) {
			LogUtil.debug("数据库名称：getCurrentMemberId  " + memberId);
		}
		// 全部采用该id
		LookApplication application = LookApplication.getInstance();
		if (application != null) {
			User u = application.getUser();
			// The application user's id is used only when preferences hold no member id.
			if (u != null && !StringUtils.isEmpty(u.getId()) && StringUtils.isEmpty(currentId)) {
				memberId = buildDbName(context, u.getId());
				if (LogUtil.DEBUG) {
					LogUtil.debug("数据库名称：getCurrentMember id  " + memberId);
				}
			}
		}

		if (StringUtils.isEmpty(memberId)) {
			memberId = AppConfig.APP_NAME;
		}
		if (AppUtils.isInternalMemoryFull(context, false)) {
			// upgradeListener is an instance field initializer, so it is already assigned when the
			// constructor body reaches this call.
			database = DbHelper.create(context, Environment
					.getExternalStorageDirectory().getPath()
					+ PathConstants.DB_DIR, memberId + ".db", true,
					dbVersion, upgradeListener);
		} else {
			database = DbHelper.create(context, (memberId + ".db"), LogUtil.DEBUG,
					dbVersion, upgradeListener);
		}
		if (LogUtil.DEBUG) {
			LogUtil.info("isInternalMemoryFull ALWDatabase db path "
					+ database.getDbPath());
		}
	}

	/**
	 * The context matters only on first creation; later calls return the existing instance and
	 * ignore it.
	 */
	public synchronized static DbManager getInstance(Context context) {
		if (instance == null) {
			instance = new DbManager(context);
		}
		return instance;
	}

	/**
	 * Same as getInstance, but uses the application object as the context.
	 */
	public synchronized static DbManager getDefaultInstance() {
		if (instance == null) {
			instance = new DbManager(LookApplication.getInstance());
		}
		return instance;
	}

	/**
	 * If no instance exists yet, getDefaultInstance first creates one, which is then closed.
	 * Exceptions are printed and swallowed.
	 */
	public static void release() {
		try {
			DbManager dbManager = getDefaultInstance();
			database.closeDb(instance.memberId);
			dbManager.memberId = null;
			instance = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String buildDbName(Context context, String uniqueName) {
		return context.getPackageName() + uniqueName;
	}

	/**
	 * Read again on every call, so it can differ from the id the open database was named after.
	 */
	public String getCurrentMemberId() {
		return SettingsPreferences.getInstance().getMemberId();
	}

	// 单引号转义，用于拼接到 SQL 字符串常量中
	private static String escapeSql(String value) {
		// Doubles single quotes so a value like it's becomes it''s inside a '...' SQL literal.
		// Null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	// -------------------------------------------------------------------
	// 保存消息盒子消息
	public void saveMsgBoxes(final List<MsgBox> list,
			final OnSaveListener listener) {
		// The listener receives no result, only notice that the task finished.
		new BaseTask<Void, Void, Object>() {

			@Override
			protected Void doInBackground(Void... params) {
				prepareMsgBoxes(list);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (listener != null) {
					listener.onSaveOk();
				}
			}

		}.execute();
	}

	/**
	 * A box is stored only if it has a userView and its userId equals the current member id. It is
	 * keyed by that view's id, so each partner has one row.
	 */
	private void prepareMsgBoxes(List<MsgBox> list) {
		String m = getCurrentMemberId();
		for (MsgBox msgBox : list) {
			if (msgBox != null) {
				User u = msgBox.getUserView();
				if (u != null && m.equals(msgBox.getUserId())) {
					String uid = u.getId();
					String sendTime = msgBox.getSendTime();
					// Normalises sendTime to minute precision, so the comparison with the stored
					// row below compares equal formats.
					if (StringUtils.isEmpty(sendTime)) {
						sendTime = DateUtils.formatNow("yyyy-MM-dd HH:mm");
					} else {
						sendTime = DateUtils.format(sendTime, "yyyy-MM-dd HH:mm");
					}
					msgBox.setSendTime(sendTime);
					msgBox.setUid(uid);

					try {
						msgBox.setUserJson(new Gson()
								.toJson(u, new TypeToken<Object>() {
								}.getType()));
					} catch (Exception e) {
						e.printStackTrace();
					}

					MsgBox msg = database.findById(uid, MsgBox.class);
					// The stored read flag is kept only when the send time is unchanged. Any other
					// time keeps the incoming isRead value.
					if (msg != null && sendTime.equals(msg.getSendTime())) {
						msgBox.setIsRead(msg.getIsRead());
					}
					database.saveOrUpdate(msgBox, uid, MsgBox.class);
				}
			}
		}
		// Set after any non-empty list, even one where every entry was skipped.
		if (list.size() > 0 && !isMsgBoxInited()) {
			setMsgBoxInited(true);
		}
	}

	public Message createVideoCancelMessage(String sendUserId) {
		Message message = new Message();
		// The id is the sender id plus the current milliseconds, e.g. u1 and 123 give u1123.
		message.setId(sendUserId + System.currentTimeMillis());
		String now = DateUtils.formatNow("yyyy-MM-dd HH:mm");
		message.setSendTime(now);
		message.setMsgType(-2);
		message.setSendUserId(sendUserId);
		message.setSendType(2);
		message.setLocationText(false);
		message.setContent("[已取消和对方的视频聊天]");
		// Saved asynchronously, so the row may not exist yet when the caller uses the returned
		// object.
		saveMessage(message);
		return message;
	}

	// -------------------------------------------------------------------
	// 保存最新消息到本地
	public void saveMessage(Message msg) {
		saveMessageAsync(msg, null);
	}

	private void saveMessageAsync(final Message msg,
			final OnSaveListener listener) {
		new BaseTask<Void, Void, Object>() {

			@Override
			protected Void doInBackground(Void... params) {
				if (msg != null) {
					Message message;
					try {
						// The setters below act on the copy when clone succeeds. The original is
						// modified only if clone throws or returns null.
						message = msg.clone();
					} catch (Exception e) {
						message = msg;
					}
					if (message == null) {
						message = msg;
					}
					serializeUserView(message);
					message.setSendType(2);
					// 保存消息,以此人会员ID为标识
					database.saveOrUpdate(message, message.getSendUserId(), Message.class);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (listener != null) {
					listener.onSaveOk();
				}
			}

		}.execute();
	}

	/**
	 * Nothing happens when user is null, and the listener is not called in that case.
	 */
	public void saveMessages(final User user, final String lastMsgId,
			final ArrayList<Message> messages, final OnSaveListener listener) {
		if (user != null) {
			new BaseTask<Void, Void, Object>() {

				@Override
				protected Void doInBackground(Void... params) {
					if (messages != null && messages.size() > 0) {
						// 保存消息,以此人会员ID为标识
						String chatUid = user.getId();
						if (!StringUtils.isEmpty(lastMsgId)) {
							// Written on a separate thread, so it may land after this task
							// finishes. getLastMsgId reads it back.
							saveConfig("lastMsgId_" + chatUid, lastMsgId);
						}
						for (Message message : messages) {
							if (message != null) {
								// chatUid is the column that getUserMsgList and getMessageCount
								// filter on, and is also the key passed to saveOrUpdate.
								message.setChatUid(chatUid);
								serializeUserView(message);
								database.saveOrUpdate(message, chatUid, Message.class);
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					if (listener != null) {
						listener.onSaveOk();
					}
				}

			}.execute();
		}
	}

	public void getUserMsgList(final String chatUid, final int page,
			final int pageSize, Callback2<List<Message>> callBack) {

		new BaseTask<Void, Void, List<Message>>() {

			@Override
			protected List<Message> doInBackground(Void... params) {
				List<Message> list;
				try {
					// The inner query pages newest-first and the outer one reorders the page
					// oldest-first. page is 1-based: for example, page 2 with size 20 gives offset
					// 20, which is rows 21 to 40 from the newest. Rows with isLocationText set to
					// 1 are excluded.
					List<Message> messages = database
					  .findAllBySql(Message.class, String.format(
							  "SELECT * FROM (SELECT * FROM " + TableInfo.get(Message.class).getTableName() +
							  " WHERE chatUid='%s' and isLocationText!=1 ORDER BY sendTime desc limit %d,%d) ORDER BY sendTime",
						      escapeSql(chatUid), (page - 1) * pageSize, pageSize));
					if (LogUtil.DEBUG) {
						LogUtil.log("Test", "getUserMsgList获取会员：" + chatUid
								+ "的聊天记录list size "
								+ (messages != null ? messages.size() : 0));
					}
					list = new ArrayList<Message>();
					if (messages != null && messages.size() > 0) {
						Gson gson = new Gson();
						for (Message message : messages) {
							deserializeUserView(gson, message);
							// Rows with empty content are dropped after loading, so a page can
							// hold fewer than pageSize messages.
							if (!StringUtils.isEmpty(message.getContent())) {
								list.add(message);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Null rather than an empty list tells the callback that the query failed.
					list = null;
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<Message> result) {
				callBack.callBack(result);
			}

		}.execute();
	}

	public void deleteMessages(final String uid, final OnSaveListener listener) {
		new BaseTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				// Filters on the uid column, not chatUid.
				String where = String.format("uid='%s'", escapeSql(uid));
				database.deleteByWhere(Message.class, where);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (listener != null) {
					listener.onSaveOk();
				}
			}
		}.execute();
	}

	public void updateSendType(final String id, final int sendType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = database.findById(id, Message.class);
				if (LogUtil.DEBUG) {
					LogUtil.trace("更新数据库消息发送状态setSendType " + msg + ", msgId "
							+ id + ", sendType " + sendType);
				}
				// Retries once after two seconds because a save task may still be writing the row.
				// If it is still missing, the update is dropped.
				if (msg == null) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					msg = database.findById(id, Message.class);
				}
				if (msg != null) {
					msg.setSendType(sendType);
					database.update(msg);
				}
			}
		}).start();
	}

	public boolean isMsgBoxInited() {
		String value = getConfig("isInitMsgBox");
		// Missing or empty reads as false. Otherwise Boolean.valueOf is used, so only "true", in
		// any letter case, gives true.
		return StringUtils.isEmpty(value) ? false : Boolean.valueOf(value);
	}

	public void setMsgBoxInited(boolean inited) {
		saveConfig("isInitMsgBox", String.valueOf(inited));
	}

	// 将该会员的消息盒子标记为已读
	public void removeConfig(String key) {
		// The key is used as a member id. A null time leaves the stored sendTime unchanged.
		setMsgBoxRead(key, null);
	}

	public void setMsgBoxRead(final String memberId, final String time) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MsgBox item = database.findById(memberId, MsgBox.class);
				if (LogUtil.DEBUG) {
					LogUtil.trace("更新数据库消息状态setRead " + item + ", memberId "
							+ memberId + ", time " + time);
				}
				if (item == null) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					item = database.findById(memberId, MsgBox.class);
				}
				// After the update, RefreshMsgBoxEvent(true) is posted. No event is posted if the
				// box never appears, even after the retry.
				if (item != null) {
					item.setIsRead(1);
					if (item.getUnReadCount() > 0) {
						item.setUnReadCount(0);
					}
					if (!StringUtils.isEmpty(time)) {
						item.setSendTime(time);
					}
					database.update(item);
					// 刷新消息盒子列表
					EventBusHelper.getInstance().post(new RefreshMsgBoxEvent(true));
				}
			}
		}).start();
	}

	public void getMessageCount(final String uid, Callback2<Integer> callBack) {
		new BaseTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Integer count = null;
				try {
					DbModel model = database.findDbModelBySql(String
							.format("select count(*) from "
									+ TableInfo.get(Message.class).getTableName()
									+ " WHERE chatUid='%s' ", escapeSql(uid)));
					// "count(*)" is the column name SQLite gives the unaliased expression. A null
					// model gives 0, while an exception leaves null for the callback.
					count = model != null ? Integer.valueOf(model.get("count(*)")) : Integer.valueOf(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return count;
			}

			@Override
			protected void onPostExecute(Integer result) {
				callBack.callBack(result);
			}

		}.execute();
	}

	public void getLastMsgId(final String chatUid, Callback2<String> callBack) {
		new BaseTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String value = null;
				try {
					value = getConfig("lastMsgId_" + chatUid);
					if (StringUtils.isEmpty(value)) {
						// An empty string means no cursor is stored yet. The callback gets null
						// only if the read throws.
						value = "";// 首次获取
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return value;
			}

			@Override
			protected void onPostExecute(String result) {
				callBack.callBack(result);
			}

		}.execute();
	}

	private void saveConfig(final String key, final String value) {
		// Null values are ignored. The write runs on its own thread with no completion signal, so
		// a getConfig right after it may still see the old value.
		if (value != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					DBCfg cfg = new DBCfg(key, value);
					database.saveOrUpdate(cfg, cfg.getKey(), DBCfg.class);
				}
			}).start();
		}
	}

	private String getConfig(String key) {
		String value = null;
		// Synchronous read on the caller's thread. Returns null when the key is absent.
		DBCfg cfg = database.findById(key, DBCfg.class);
		if (cfg != null) {
			value = cfg.getValue();
		}
		return value;
	}

	// 语音未读标记
	public void setMessageUnread(final String msgId, final boolean unread) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = database.findById(msgId, Message.class);
				// Same single two-second retry as updateSendType, for a message that may still be
				// being saved.
				if (msg == null) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					msg = database.findById(msgId, Message.class);
				}
				if (msg != null) {
					LogUtil.log("Test", "更新数据库isUnread:" + unread);
					msg.setAudioUnread(unread);
					database.update(msg);
				}
			}
		}).start();
	}

	// 处理userView到message的json
	private void serializeUserView(Message message) {
		User user = message.getUserView();
		if (user != null) {
			try {
				// Declaring the type as Object makes Gson write the User by its runtime class. On
				// failure, userViewJson keeps its previous value.
				message.setUserViewJson(new Gson().toJson(user,
						new TypeToken<Object>() {
						}.getType()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes a shared Gson so one instance serves a whole page. Empty JSON leaves userView as it
	 * was loaded.
	 */
	private void deserializeUserView(Gson gson, Message message) {
		String json = message.getUserViewJson();
		if (!StringUtils.isEmpty(json)) {
			message.setUserView(gson.fromJson(json, User.class));
		}
	}

	/**
	 * Called after a background write ends. It carries no success or error detail.
	 */
	public interface OnSaveListener {
		void onSaveOk();
	}

	/**
	 * Receives the result of a background read, which may be null when that read failed.
	 */
	public interface Callback2<T> {
		void callBack(T result);
	}

	// -------------------------------------------------------------------
	private DbHelper.DbUpdateListener upgradeListener = new DbHelper.DbUpdateListener() {
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Cursor cursor = null;
			if (LogUtil.DEBUG) {
				LogUtil.trace("onUpgrade oldVersion " + oldVersion + ", newVersion "
						+ newVersion);
			}
			try {
				// 升级操作：删除所有表
				if (db != null) {
					// sqlite_sequence is skipped because SQLite refuses to drop that internal
					// table. Every other table is dropped whatever oldVersion is.
					cursor = db
							.rawQuery(
									"SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'",
									null);
				}
				if (cursor != null) {
					while (cursor.moveToNext()) {
						if (db != null) {
							db.execSQL("DROP TABLE " + cursor.getString(0));
						}
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
