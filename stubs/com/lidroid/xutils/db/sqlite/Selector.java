/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a query of one entity's table. */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.EntityTable;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		where = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The SELECT statement, with one "?" per value in {@link #getArgs()}; limit 0 means no limit. */
	public String toSql(int limit) {
		String sql = "SELECT * FROM " + EntityTable.quote(EntityTable.get(entityType).name);
		if (where != null) {
			sql += " WHERE " + where.getClause();
		}
		return limit > 0 ? sql + " LIMIT " + limit : sql;
	}

	public String[] getArgs() {
		return where != null ? where.getArgs() : new String[0];
	}
}
