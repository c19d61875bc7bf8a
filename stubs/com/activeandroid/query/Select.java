// Stand-in for ActiveAndroid's com.activeandroid.query.Select (the library is not served):
// starts a "SELECT *" query over a Model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

	public Select() {
	}

	public From from(Class<? extends Model> table) {
		return new From(table, true);
	}
}
