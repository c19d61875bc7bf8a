// Stand-in for ActiveAndroid's com.activeandroid.Model (the library is not served): the base of a
// stored row; its fields marked @Column are the columns, the row id is the "Id" column.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {

	/** Row id; null until the row is first saved or while not loaded from the table. */
	Long mId = null;

	public Model() {
	}

	public Long getId() {
		return mId;
	}

	/**
	 * Inserts the row when it has no id yet (a unique column's conflict clause applies), otherwise
	 * updates the row with this id. Returns the row id, -1 when the insert failed.
	 */
	public Long save() {
		TableInfo table = Cache.getTableInfo(getClass());
		SQLiteDatabase db = Cache.openDatabase();
		if (mId == null) {
			mId = table.insert(db, this);
		} else {
			table.update(db, this);
		}
		return mId;
	}
}
