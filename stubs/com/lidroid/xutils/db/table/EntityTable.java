/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: how an entity class maps to a table. */
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table of an entity: named by @Table (else the class name with '.' as '_'); every non-static,
 * non-transient field of a simple type is a column (named by @Column, else the field name), a
 * @Foreign field stores the foreign entity's column value; the key is the @Id field (else a field
 * named "id" or "_id"), auto-increment when it is an int or a long.
 */
public class EntityTable {
	private static final Map<Class<?>, EntityTable> tables = new HashMap<Class<?>, EntityTable>();

	public final Class<?> type;
	public final String name;
	public final String execAfterTableCreated;
	public final List<ColumnField> columns = new ArrayList<ColumnField>();
	public ColumnField id;

	public static class ColumnField {
		public final Field field;
		public final String name;
		/** For a @Foreign field: the column of the foreign entity whose value is stored. */
		public final String foreign;

		ColumnField(Field field, String name, String foreign) {
			this.field = field;
			this.name = name;
			this.foreign = foreign;
			field.setAccessible(true);
		}

		public boolean isAutoIncrement() {
			Class<?> t = field.getType();
			return t == int.class || t == Integer.class || t == long.class || t == Long.class;
		}
	}

	public static synchronized EntityTable get(Class<?> type) {
		EntityTable table = tables.get(type);
		if (table == null) {
			table = new EntityTable(type);
			tables.put(type, table);
		}
		return table;
	}

	private EntityTable(Class<?> type) {
		this.type = type;
		Table t = type.getAnnotation(Table.class);
		name = t != null && t.name().length() > 0 ? t.name() : type.getName().replace('.', '_');
		execAfterTableCreated = t != null ? t.execAfterTableCreated() : "";
		List<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			chain.add(0, c);
		}
		ColumnField byName = null;
		for (Class<?> c : chain) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
					continue;
				}
				Foreign foreign = f.getAnnotation(Foreign.class);
				ColumnField column;
				if (foreign != null) {
					column = new ColumnField(f, foreign.column().length() > 0 ? foreign.column() : f.getName(),
							foreign.foreign());
				} else if (isSimple(f.getType())) {
					column = new ColumnField(f, columnName(f), null);
				} else {
					continue;
				}
				columns.add(column);
				if (f.getAnnotation(Id.class) != null) {
					id = column;
				} else if (f.getName().equals("id") || f.getName().equals("_id")) {
					byName = column;
				}
			}
		}
		if (id == null) {
			id = byName;
		}
	}

	private static String columnName(Field f) {
		Id id = f.getAnnotation(Id.class);
		if (id != null && id.column().length() > 0) {
			return id.column();
		}
		Column column = f.getAnnotation(Column.class);
		if (column != null && column.column().length() > 0) {
			return column.column();
		}
		return f.getName();
	}

	private static boolean isSimple(Class<?> t) {
		return t.isPrimitive() || t == String.class || t == Integer.class || t == Long.class || t == Short.class
				|| t == Byte.class || t == Boolean.class || t == Float.class || t == Double.class
				|| t == Character.class || Date.class.isAssignableFrom(t) || t == byte[].class;
	}

	/** The SQLite type of a field's column. */
	public static String sqlType(Class<?> t) {
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		if (t == String.class || t == char.class || t == Character.class) {
			return "TEXT";
		}
		if (t == byte[].class) {
			return "BLOB";
		}
		return "INTEGER";
	}

	/** A value as SQLite stores it (booleans as 1/0, dates as milliseconds). */
	public static Object toDb(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1L : 0L;
		}
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		if (value instanceof Character) {
			return value.toString();
		}
		return value;
	}

	public static String quote(String column) {
		return "\"" + column + "\"";
	}

	/** Reads a column of the cursor into the type of a field; null for a NULL column. */
	public static Object fromCursor(Cursor cursor, int index, Class<?> t) {
		if (cursor.isNull(index)) {
			return null;
		}
		if (t == int.class || t == Integer.class) {
			return cursor.getInt(index);
		} else if (t == long.class || t == Long.class) {
			return cursor.getLong(index);
		} else if (t == short.class || t == Short.class) {
			return cursor.getShort(index);
		} else if (t == byte.class || t == Byte.class) {
			return (byte) cursor.getInt(index);
		} else if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(index) == 1;
		} else if (t == float.class || t == Float.class) {
			return cursor.getFloat(index);
		} else if (t == double.class || t == Double.class) {
			return cursor.getDouble(index);
		} else if (t == char.class || t == Character.class) {
			String s = cursor.getString(index);
			return s.length() > 0 ? s.charAt(0) : null;
		} else if (t == byte[].class) {
			return cursor.getBlob(index);
		} else if (t == java.sql.Date.class) {
			return new java.sql.Date(cursor.getLong(index));
		} else if (Date.class.isAssignableFrom(t)) {
			return new Date(cursor.getLong(index));
		}
		return cursor.getString(index);
	}

	/** The value of the id column; null when unset (an auto-increment id of 0). */
	public Object idValue(Object entity) throws IllegalAccessException {
		if (id == null) {
			return null;
		}
		Object value = id.field.get(entity);
		if (value instanceof Number && id.isAutoIncrement() && ((Number) value).longValue() == 0) {
			return null;
		}
		return value;
	}

	public void setId(Object entity, long rowId) throws IllegalAccessException {
		Class<?> t = id.field.getType();
		if (t == int.class || t == Integer.class) {
			id.field.set(entity, Integer.valueOf((int) rowId));
		} else {
			id.field.set(entity, Long.valueOf(rowId));
		}
	}
}
