/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a WHERE clause with its values bound as parameters. */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.EntityTable;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder clause = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	private WhereBuilder() {
	}

	/** A clause "column op ?"; a null value with "=" or "!=" tests IS NULL / IS NOT NULL. */
	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder builder = new WhereBuilder();
		builder.append(columnName, op, value);
		return builder;
	}

	private void append(String columnName, String op, Object value) {
		clause.append(EntityTable.quote(columnName));
		if (value == null) {
			clause.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
		} else {
			clause.append(' ').append(op).append(" ?");
			args.add(EntityTable.toDb(value));
		}
	}

	public String getClause() {
		return clause.toString();
	}

	public String[] getArgs() {
		String[] values = new String[args.size()];
		for (int i = 0; i < values.length; i++) {
			Object value = args.get(i);
			values[i] = value == null ? null : value.toString();
		}
		return values;
	}

	public Object[] getBindArgs() {
		return args.toArray();
	}
}
