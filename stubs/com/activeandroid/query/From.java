// Stand-in for ActiveAndroid's com.activeandroid.query.From (the library is not served): the
// FROM/WHERE/ORDER BY part of a Select or Delete; arguments are bound, never pasted into the SQL.
package com.activeandroid.query;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
	private final Class<? extends Model> type;
	private final boolean select;
	private final StringBuilder where = new StringBuilder();
	private final List<Object> arguments = new ArrayList<Object>();
	private String orderBy;

	From(Class<? extends Model> type, boolean select) {
		this.type = type;
		this.select = select;
	}

	/** Further clauses are joined with AND. */
	public From where(String clause) {
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append(clause);
		return this;
	}

	public From where(String clause, Object... args) {
		where(clause);
		for (Object arg : args) {
			arguments.add(Cache.toSqlValue(arg));
		}
		return this;
	}

	public From orderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}

	/** The matching rows for a Select; a Delete removes them and returns null. */
	public <T extends Model> List<T> execute() {
		StringBuilder sql = new StringBuilder(select ? "SELECT * FROM " : "DELETE FROM ")
				.append('"').append(Cache.getTableName(type)).append('"');
		if (where.length() > 0) {
			sql.append(" WHERE ").append(where);
		}
		if (orderBy != null) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		Cache.log(sql.toString());
		SQLiteDatabase db = Cache.openDatabase();
		if (select) {
			String[] args = new String[arguments.size()];
			for (int i = 0; i < args.length; i++) {
				Object arg = arguments.get(i);
				args[i] = arg == null ? null : arg.toString();
			}
			return Cache.load(type, db.rawQuery(sql.toString(), args));
		}
		db.execSQL(sql.toString(), arguments.toArray());
		return null;
	}
}
