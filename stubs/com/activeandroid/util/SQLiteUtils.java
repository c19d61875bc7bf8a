// Stand-in for ActiveAndroid's com.activeandroid.util.SQLiteUtils (the library is not served):
// raw SQL on the ActiveAndroid database.
package com.activeandroid.util;

import android.database.Cursor;

import com.activeandroid.Cache;

public final class SQLiteUtils {

	private SQLiteUtils() {
	}

	/** The first column of the first row as an int, 0 when there is no row. */
	public static int intQuery(String sql, String[] selectionArgs) {
		Cache.log(sql);
		Cursor cursor = Cache.openDatabase().rawQuery(sql, selectionArgs);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public static void execSql(String sql) {
		Cache.log(sql);
		Cache.openDatabase().execSQL(sql);
	}
}
