// Stand-in for ActiveAndroid's com.activeandroid.query.Update (the library is not served):
// starts an UPDATE over a Model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {
	private final Class<? extends Model> type;

	public Update(Class<? extends Model> table) {
		this.type = table;
	}

	/** The SET clause, e.g. "isRead = 1". */
	public Set set(String set) {
		return new Set(type, set);
	}
}
