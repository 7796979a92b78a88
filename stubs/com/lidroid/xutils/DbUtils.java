/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: entities stored in SQLite. */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.EntityTable;
import com.lidroid.xutils.db.table.EntityTable.ColumnField;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One database ("xUtils.db", version 1) for every create(...), cached while open. Each create()
 * counts a user and each close() ends one; the database closes when the last user closes it.
 * A table is made on the first write of its entity; reads and deletes of a missing table find
 * nothing (null from findAll and findFirst).
 */
public class DbUtils {
	private static final String DB_NAME = "xUtils.db";
	private static final int DB_VERSION = 1;
	private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();

	public SQLiteDatabase database;
	private final Context context;
	private int users;

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private DbUtils(Context context) {
		this.context = context;
	}

	public static DbUtils create(Context context) {
		return create(context, null);
	}

	public static synchronized DbUtils create(Context context, DbUpgradeListener listener) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		DbUtils db = instances.get(DB_NAME);
		// A new application (a new test run in the same process) gets its own database.
		if (db == null || db.context != app) {
			db = new DbUtils(app);
			instances.put(DB_NAME, db);
		}
		if (db.database == null || !db.database.isOpen()) {
			db.database = db.context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			db.users = 0;
		}
		db.users++;
		int oldVersion = db.database.getVersion();
		if (oldVersion != DB_VERSION) {
			if (oldVersion != 0) {
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, DB_VERSION);
				} else {
					db.dropDb();
				}
			}
			db.database.setVersion(DB_VERSION);
		}
		return db;
	}

	public void close() {
		synchronized (DbUtils.class) {
			if (users > 0 && --users == 0) {
				database.close();
				instances.remove(DB_NAME);
			}
		}
	}

	private void dropDb() {
		Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name<>'sqlite_sequence' AND name<>'android_metadata'", null);
		List<String> names = new ArrayList<String>();
		try {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		for (String name : names) {
			database.execSQL("DROP TABLE " + EntityTable.quote(name));
		}
	}

	// ---- tables

	public boolean tableIsExist(Class<?> entityType) throws DbException {
		try {
			Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
					new String[] { EntityTable.get(entityType).name });
			try {
				return cursor.moveToFirst() && cursor.getInt(0) > 0;
			} finally {
				cursor.close();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void dropTable(Class<?> entityType) throws DbException {
		if (!tableIsExist(entityType)) {
			return;
		}
		exec("DROP TABLE " + EntityTable.quote(EntityTable.get(entityType).name), null);
	}

	private void createTableIfNotExist(Class<?> entityType) throws DbException {
		if (tableIsExist(entityType)) {
			return;
		}
		EntityTable table = EntityTable.get(entityType);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(EntityTable.quote(table.name)).append(" (");
		for (int i = 0; i < table.columns.size(); i++) {
			ColumnField column = table.columns.get(i);
			sql.append(i > 0 ? ", " : "").append(EntityTable.quote(column.name)).append(' ').append(columnType(column));
			if (column == table.id) {
				sql.append(column.isAutoIncrement() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		exec(sql.append(')').toString(), null);
		if (table.execAfterTableCreated.length() > 0) {
			exec(table.execAfterTableCreated, null);
		}
	}

	private static String columnType(ColumnField column) {
		if (column.foreign != null) {
			ColumnField target = foreignColumn(column);
			return target != null ? EntityTable.sqlType(target.field.getType()) : "TEXT";
		}
		return EntityTable.sqlType(column.field.getType());
	}

	private static ColumnField foreignColumn(ColumnField column) {
		for (ColumnField c : EntityTable.get(column.field.getType()).columns) {
			if (c.name.equals(column.foreign)) {
				return c;
			}
		}
		return null;
	}

	// ---- writes

	public void save(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		insert(entity);
	}

	public void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		createTableIfNotExist(entities.get(0).getClass());
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				insert(entity);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/** Inserts an entity with an unset auto-increment id (and sets it), updates one with an id; replaces by key otherwise. */
	public void saveOrUpdate(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		saveOrUpdateOne(entity);
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		createTableIfNotExist(entities.get(0).getClass());
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				saveOrUpdateOne(entity);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/** REPLACE INTO: a row that clashes with a unique key or index is replaced. */
	public void replace(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		write(entity, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void update(Object entity, String... updateColumnNames) throws DbException {
		if (!tableIsExist(entity.getClass())) {
			return;
		}
		updateById(entity, updateColumnNames);
	}

	private void saveOrUpdateOne(Object entity) throws DbException {
		EntityTable table = EntityTable.get(entity.getClass());
		if (table.id != null && table.id.isAutoIncrement()) {
			if (idOf(entity, false) != null) {
				updateById(entity);
			} else {
				long rowId = insert(entity);
				try {
					table.setId(entity, rowId);
				} catch (IllegalAccessException e) {
					throw new DbException(e);
				}
			}
		} else {
			write(entity, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	private long insert(Object entity) throws DbException {
		return write(entity, SQLiteDatabase.CONFLICT_NONE);
	}

	private long write(Object entity, int conflict) throws DbException {
		EntityTable table = EntityTable.get(entity.getClass());
		ContentValues values = values(entity, null);
		if (table.id != null && table.id.isAutoIncrement()) {
			values.remove(table.id.name);
		}
		try {
			return database.insertWithOnConflict(EntityTable.quote(table.name), null, values, conflict) ;
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private void updateById(Object entity, String... columnNames) throws DbException {
		EntityTable table = EntityTable.get(entity.getClass());
		Object id = idOf(entity, true);
		ContentValues values = values(entity, columnNames == null || columnNames.length == 0 ? null : Arrays.asList(columnNames));
		values.remove(table.id.name);
		try {
			database.update(EntityTable.quote(table.name), values, EntityTable.quote(table.id.name) + "=?",
					new String[] { String.valueOf(EntityTable.toDb(id)) });
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	// ---- deletes

	public void delete(Object entity) throws DbException {
		if (!tableIsExist(entity.getClass())) {
			return;
		}
		deleteById(entity);
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		if (!tableIsExist(entityType)) {
			return;
		}
		String sql = "DELETE FROM " + EntityTable.quote(EntityTable.get(entityType).name);
		if (whereBuilder != null) {
			sql += " WHERE " + whereBuilder.getClause();
		}
		exec(sql, whereBuilder != null ? whereBuilder.getBindArgs() : null);
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	public void deleteAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty() || !tableIsExist(entities.get(0).getClass())) {
			return;
		}
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				deleteById(entity);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteById(Object entity) throws DbException {
		EntityTable table = EntityTable.get(entity.getClass());
		Object id = idOf(entity, true);
		exec("DELETE FROM " + EntityTable.quote(table.name) + " WHERE " + EntityTable.quote(table.id.name) + "=?",
				new Object[] { EntityTable.toDb(id) });
	}

	// ---- reads

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, 0);
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, 1);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, int limit) throws DbException {
		Class<?> type = selector.getEntityType();
		if (!tableIsExist(type)) {
			return null;
		}
		EntityTable table = EntityTable.get(type);
		List<T> result = new ArrayList<T>();
		List<Object[]> foreignKeys = new ArrayList<Object[]>();
		try {
			Cursor cursor = database.rawQuery(selector.toSql(limit), selector.getArgs());
			try {
				while (cursor.moveToNext()) {
					Object entity = newEntity(type);
					for (ColumnField column : table.columns) {
						int index = cursor.getColumnIndex(column.name);
						if (index < 0) {
							continue;
						}
						if (column.foreign != null) {
							ColumnField target = foreignColumn(column);
							if (target != null && !cursor.isNull(index)) {
								foreignKeys.add(new Object[] { entity, column,
										EntityTable.fromCursor(cursor, index, target.field.getType()) });
							}
							continue;
						}
						Object value = EntityTable.fromCursor(cursor, index, column.field.getType());
						if (value != null || !column.field.getType().isPrimitive()) {
							column.field.set(entity, value);
						}
					}
					result.add((T) entity);
				}
			} finally {
				cursor.close();
			}
			// A @Foreign field holds the entity whose foreign column has the stored value.
			for (Object[] key : foreignKeys) {
				ColumnField column = (ColumnField) key[1];
				column.field.set(key[0], findFirst(Selector.from(column.field.getType()).where(column.foreign, "=", key[2])));
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		}
		return result;
	}

	private static Object newEntity(Class<?> type) throws ReflectiveOperationException {
		java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	// ---- helpers

	private void exec(String sql, Object[] args) throws DbException {
		try {
			if (args == null) {
				database.execSQL(sql);
			} else {
				database.execSQL(sql, args);
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private static Object idOf(Object entity, boolean required) throws DbException {
		EntityTable table = EntityTable.get(entity.getClass());
		try {
			Object id = table.idValue(entity);
			if (id == null && required) {
				throw new DbException("the id of this " + entity.getClass().getName() + " is not set");
			}
			return id;
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** The entity's column values (only the named columns when names is not null). */
	private static ContentValues values(Object entity, List<String> names) throws DbException {
		ContentValues values = new ContentValues();
		try {
			for (ColumnField column : EntityTable.get(entity.getClass()).columns) {
				if (names != null && !names.contains(column.name)) {
					continue;
				}
				Object value = column.field.get(entity);
				if (column.foreign != null && value != null) {
					ColumnField target = foreignColumn(column);
					value = target != null ? target.field.get(value) : null;
				}
				put(values, column.name, EntityTable.toDb(value));
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
		return values;
	}

	private static void put(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof Long) {
			values.put(key, (Long) value);
		} else if (value instanceof Integer) {
			values.put(key, (Integer) value);
		} else if (value instanceof Short) {
			values.put(key, (Short) value);
		} else if (value instanceof Byte) {
			values.put(key, (Byte) value);
		} else if (value instanceof Float) {
			values.put(key, (Float) value);
		} else if (value instanceof Double) {
			values.put(key, (Double) value);
		} else if (value instanceof byte[]) {
			values.put(key, (byte[]) value);
		} else {
			values.put(key, value.toString());
		}
	}
}
