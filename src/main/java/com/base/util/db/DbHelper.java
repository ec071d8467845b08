/*
 * Maps plain Java objects to SQLite rows by reflection: TableInfo supplies each class's table
 * name, primary key and fields, toValues turns an entity into column values for insert or update,
 * and query rebuilds entities from a cursor through read. Helpers are cached in a static map keyed
 * by database name, so create returns the same open helper for the same file. Each helper runs a
 * class's create-table SQL once, on the first call that goes through table or create.
 */
package com.base.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.base.util.LogUtil;
import com.base.util.db.model.DbModel;
import com.base.util.db.table.TableInfo;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据库工具: a small ORM over SQLite. Each entity class has its table (see TableInfo), made the
 * first time the class is used. An entity is saved under an id that goes into the key column
 * "uid"; it is found by its primary key. Databases are kept open by name until closeDb.
 */
public class DbHelper {

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	/**
	 * Keyed by the name without ".db" and guarded by the DbHelper class lock, which both open and
	 * closeDb take.
	 */
	private static final Map<String, DbHelper> databases = new HashMap<String, DbHelper>();

	protected final SQLiteDatabase db;
	private final String name;
	private final boolean debug;
	/**
	 * Table names whose create SQL this helper has run; it is a concurrent set so the first
	 * contains check in create can run without the lock.
	 */
	private final Set<String> checkedTables = ConcurrentHashMap.newKeySet();

	protected DbHelper(File file, boolean debug, int version, DbUpdateListener listener) {
		// openOrCreateDatabase does not make missing folders, so the parent folder is made first.
		file.getParentFile().mkdirs();
		this.db = SQLiteDatabase.openOrCreateDatabase(file, null);
		this.name = nameOf(file.getName());
		this.debug = debug;
		int oldVersion = db.getVersion();
		if (oldVersion != version) {
			// A version of 0 means a newly made file, which only gets the version stamped; an
			// existing file stored at 1 and opened with 2 runs onUpgrade(db, 1, 2) before
			// setVersion(2).
			if (oldVersion != 0 && listener != null) {
				listener.onUpgrade(db, oldVersion, version);
			}
			db.setVersion(version);
		}
	}

	/**
	 * The database dbName in the folder dbDir.
	 */
	public static DbHelper create(Context context, String dbDir, String dbName, boolean debug, int version,
			DbUpdateListener listener) {
		return open(new File(dbDir, dbName), debug, version, listener);
	}

	/**
	 * The database dbName in the app's databases folder.
	 */
	public static DbHelper create(Context context, String dbName, boolean debug, int version, DbUpdateListener listener) {
		return open(context.getDatabasePath(dbName), debug, version, listener);
	}

	private static synchronized DbHelper open(File file, boolean debug, int version, DbUpdateListener listener) {
		DbHelper helper = databases.get(nameOf(file.getName()));
		// A cached helper is reused only while it is open and has the same path; "a.db" in another
		// folder shares the name "a" and replaces the map entry.
		if (helper == null || !helper.db.isOpen() || !helper.getDbPath().equals(file.getPath())) {
			helper = new DbHelper(file, debug, version, listener);
			databases.put(helper.name, helper);
		}
		return helper;
	}

	/**
	 * A database is known by its file name, with or without ".db".
	 */
	private static String nameOf(String dbName) {
		return dbName.endsWith(".db") ? dbName.substring(0, dbName.length() - 3) : dbName;
	}

	public String getDbPath() {
		return db.getPath();
	}

	/**
	 * Closes the database of that name, if open.
	 */
	public void closeDb(String dbName) {
		// Works on any database in the map by name, not only on this instance's own.
		synchronized (DbHelper.class) {
			DbHelper helper = databases.remove(nameOf(dbName));
			if (helper != null) {
				helper.db.close();
			}
		}
	}

	protected TableInfo table(Class<?> cls) {
		return create(TableInfo.get(cls));
	}

	private TableInfo create(TableInfo info) {
		// Double-checked: the second check, made under the lock, stops two threads from both
		// running the create SQL.
		if (!checkedTables.contains(info.getTableName())) {
			synchronized (checkedTables) {
				if (!checkedTables.contains(info.getTableName())) {
					execSql(info.createTableSql());
					checkedTables.add(info.getTableName());
				}
			}
		}
		return info;
	}

	private void execSql(String sql) {
		if (debug) {
			LogUtil.debug("DbHelper", sql);
		}
		db.execSQL(sql);
	}

	/**
	 * Inserts the entity under id, or replaces the row of the same primary key.
	 */
	public void saveOrUpdate(Object entity, String id, Class<?> cls) {
		TableInfo info = table(cls);
		ContentValues values = toValues(info, entity);
		// Put after the fields, so the id overrides any field mapped to the same column.
		values.put(TableInfo.KEY_COLUMN, id);
		// CONFLICT_REPLACE deletes a row that clashes on a unique or primary key constraint and
		// inserts the new one, so a duplicate key does not make the save fail.
		db.insertWithOnConflict(info.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Writes the entity's fields into the row of its primary key.
	 */
	public void update(Object entity) {
		TableInfo info = table(entity.getClass());
		Object key = get(info.getPrimaryKeyField(), entity);
		db.update(info.getTableName(), toValues(info, entity), info.getPrimaryKey() + "=?",
				new String[] { String.valueOf(key) });
	}

	public <T> T findById(Object id, Class<T> cls) {
		TableInfo info = table(cls);
		List<T> list = query(cls, db.query(info.getTableName(), null, info.getPrimaryKey() + "=?",
				new String[] { String.valueOf(id) }, null, null, null));
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAllBySql(Class<T> cls, String sql) {
		// Called only so that the table exists before the raw SQL reads it.
		table(cls);
		if (debug) {
			LogUtil.debug("DbHelper", sql);
		}
		return query(cls, db.rawQuery(sql, null));
	}

	/**
	 * The first row of the query, or null when it has none.
	 */
	public DbModel findDbModelBySql(String sql) {
		// A raw query may read an entity's table before anything was saved in it: make the tables it names.
		for (TableInfo info : TableInfo.known()) {
			if (sql.contains(info.getTableName())) {
				create(info);
			}
		}
		if (debug) {
			LogUtil.debug("DbHelper", sql);
		}
		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			DbModel model = new DbModel();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Every column is read as text, whatever its SQLite type.
				model.set(cursor.getColumnName(i), cursor.getString(i));
			}
			return model;
		} finally {
			cursor.close();
		}
	}

	public void deleteByWhere(Class<?> cls, String where) {
		execSql("DELETE FROM " + table(cls).getTableName() + " WHERE " + where);
	}

	protected <T> List<T> query(Class<T> cls, Cursor cursor) {
		List<T> list = new ArrayList<T>();
		try {
			TableInfo info = TableInfo.get(cls);
			while (cursor.moveToNext()) {
				// Needs a no-argument constructor; setAccessible lets it be private.
				Constructor<T> constructor = cls.getDeclaredConstructor();
				constructor.setAccessible(true);
				T entity = constructor.newInstance();
				for (Field field : info.getFields()) {
					int index = cursor.getColumnIndex(TableInfo.columnName(field));
					// A missing or NULL column leaves the field at the value the constructor gave
					// it.
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, read(cursor, index, field.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot build " + cls.getName(), e);
		} finally {
			// The cursor is closed here in every case, so callers need not close it.
			cursor.close();
		}
		return list;
	}

	private static Object read(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(index);
		} else if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == short.class || type == Short.class) {
			return cursor.getShort(index);
		} else if (type == boolean.class || type == Boolean.class) {
			// toValues stores booleans as 1 or 0, so any nonzero integer reads back as true.
			return cursor.getInt(index) != 0;
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		}
		// Any other field type falls through to a double read.
		return cursor.getDouble(index);
	}

	private static ContentValues toValues(TableInfo info, Object entity) {
		ContentValues values = new ContentValues();
		for (Field field : info.getFields()) {
			Object value = get(field, entity);
			String column = TableInfo.columnName(field);
			if (value == null) {
				values.putNull(column);
			} else if (value instanceof Boolean) {
				// For example, true is stored as 1, 2.5f as the double 2.5, (short) 7 as 7L, and a
				// String or any other object as its toString text.
				values.put(column, (Boolean) value ? 1 : 0);
			} else if (value instanceof Float || value instanceof Double) {
				values.put(column, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				values.put(column, ((Number) value).longValue());
			} else {
				values.put(column, value.toString());
			}
		}
		return values;
	}

	private static Object get(Field field, Object entity) {
		try {
			// A null field yields null rather than an exception.
			return field == null ? null : field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
