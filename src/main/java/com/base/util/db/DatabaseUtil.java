package com.base.util.db;

import android.content.Context;
import android.database.Cursor;

import com.base.util.db.table.TableInfo;

import java.io.File;
import java.util.List;

/**
 * 数据库工具 with a plainer API over DbHelper: save under an id, query all rows of a class in an
 * order, delete by id.
 */
public class DatabaseUtil extends DbHelper {

	private DatabaseUtil(File file, boolean debug) {
		super(file, debug, 1, null);
	}

	/**
	 * The database dbName in the app's databases folder.
	 */
	public static DatabaseUtil create(Context context, String dbName) {
		return new DatabaseUtil(context.getDatabasePath(dbName), false);
	}

	/**
	 * The database dbName in the folder dbDir.
	 */
	public static DatabaseUtil create(Context context, String dbDir, String dbName, boolean debug) {
		return new DatabaseUtil(new File(dbDir, dbName), debug);
	}

	public String getPath() {
		return getDbPath();
	}

	public void save(Object entity, String id, Class<?> cls) {
		saveOrUpdate(entity, id, cls);
	}

	/**
	 * Every row of the class, in the order orderBy (SQL, e.g. "time desc").
	 */
	public <T> List<T> query(Class<T> cls, String orderBy) {
		return query(cls, db.query(table(cls).getTableName(), null, null, null, null, null, orderBy));
	}

	/**
	 * Deletes the rows saved under id, in every table of this database (each has the key column).
	 */
	public void remove(String id) {
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
				+ " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
		try {
			while (cursor.moveToNext()) {
				db.delete(cursor.getString(0), TableInfo.KEY_COLUMN + "=?", new String[] { id });
			}
		} finally {
			cursor.close();
		}
	}

	public void deleteById(Class<?> cls, Object id) {
		TableInfo info = table(cls);
		db.delete(info.getTableName(), info.getPrimaryKey() + "=?", new String[] { String.valueOf(id) });
	}
}
