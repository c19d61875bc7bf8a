// Stand-in for ActiveAndroid's com.activeandroid.ActiveAndroid (the library is not served):
// opens the app's SQLite database and creates the tables of its Model classes.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {

	private ActiveAndroid() {
	}

	/**
	 * Opens the database (name from the manifest meta-data AA_DB_NAME, default "Application.db")
	 * and creates a table for each Model class of the app. With loggingEnabled each statement is
	 * logged.
	 */
	public static void initialize(Context context, boolean loggingEnabled) {
		Cache.initialize(context, loggingEnabled);
	}

	public static SQLiteDatabase getDatabase() {
		return Cache.openDatabase();
	}
}
