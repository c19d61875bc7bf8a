// Stand-in for ActiveAndroid's com.activeandroid.query.Set (the library is not served): the SET and
// WHERE parts of an Update; arguments are bound, never pasted into the SQL.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class Set {
	private final Class<? extends Model> type;
	private final String set;
	private String where;
	private final List<Object> arguments = new ArrayList<Object>();

	Set(Class<? extends Model> type, String set) {
		this.type = type;
		this.set = set;
	}

	public Set where(String clause, Object... args) {
		where = clause;
		arguments.clear();
		for (Object arg : args) {
			arguments.add(Cache.toSqlValue(arg));
		}
		return this;
	}

	public void execute() {
		String sql = "UPDATE \"" + Cache.getTableName(type) + "\" SET " + set
				+ (where != null ? " WHERE " + where : "");
		Cache.log(sql);
		Cache.openDatabase().execSQL(sql, arguments.toArray());
	}
}
