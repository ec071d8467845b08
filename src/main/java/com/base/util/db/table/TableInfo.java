package com.base.util.db.table;

import com.base.util.db.orm.annotation.Id;
import com.base.util.db.orm.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表信息 of an entity class: the table name (@Table, else the class name with "_" for "."), one
 * column for each field of a plain type (text, number or boolean; static and transient fields
 * left out), and the key column "uid" that holds the id the entity is saved under. The primary
 * key is the @Id column, else "uid".
 */
public class TableInfo {
	public static final String KEY_COLUMN = "uid";

	private static final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();

	private final String tableName;
	private final List<Field> fields = new ArrayList<Field>();
	private final String primaryKey;
	private Field primaryKeyField;
	private Field keyField;

	private TableInfo(Class<?> cls) {
		Table table = cls.getAnnotation(Table.class);
		tableName = table != null ? table.name() : cls.getName().replace('.', '_');
		String idColumn = null;
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || columnType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				Id id = field.getAnnotation(Id.class);
				if (id != null) {
					idColumn = id.column();
					primaryKeyField = field;
				}
				if (KEY_COLUMN.equals(field.getName())) {
					keyField = field;
				}
				fields.add(field);
			}
		}
		primaryKey = idColumn != null ? idColumn : KEY_COLUMN;
		if (primaryKeyField == null) {
			primaryKeyField = keyField;
		}
	}

	public static synchronized TableInfo get(Class<?> cls) {
		TableInfo info = tables.get(cls);
		if (info == null) {
			info = new TableInfo(cls);
			tables.put(cls, info);
		}
		return info;
	}

	/** The tables of the entity classes met so far. */
	public static synchronized List<TableInfo> known() {
		return new ArrayList<TableInfo>(tables.values());
	}

	public String getTableName() {
		return tableName;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	/**
	 * The field that holds the primary key, or null when the entity has none.
	 */
	public Field getPrimaryKeyField() {
		return primaryKeyField;
	}

	public List<Field> getFields() {
		return Collections.unmodifiableList(fields);
	}

	/**
	 * The column a field is stored in: its @Id column, else its name.
	 */
	public static String columnName(Field field) {
		Id id = field.getAnnotation(Id.class);
		return id != null ? id.column() : field.getName();
	}

	/**
	 * The SQLite type of a field type, or null for a type that is not stored.
	 */
	public static String columnType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return null;
	}

	/**
	 * CREATE TABLE for this class: its columns, the key column and the primary key.
	 */
	public String createTableSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
		boolean hasKeyColumn = false;
		for (Field field : fields) {
			String column = columnName(field);
			hasKeyColumn |= KEY_COLUMN.equals(column);
			sql.append(column).append(' ').append(columnType(field.getType()));
			if (column.equals(primaryKey)) {
				sql.append(" PRIMARY KEY");
			}
			sql.append(", ");
		}
		if (!hasKeyColumn) {
			sql.append(KEY_COLUMN).append(" TEXT").append(KEY_COLUMN.equals(primaryKey) ? " PRIMARY KEY" : "").append(", ");
		}
		sql.setLength(sql.length() - 2);
		return sql.append(')').toString();
	}
}
