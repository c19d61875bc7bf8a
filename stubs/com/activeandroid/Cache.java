// Stand-in for ActiveAndroid's com.activeandroid.Cache (the library is not served): holds the open
// database and, per Model class, its table (created on first use).
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import dalvik.system.DexFile;

public final class Cache {
	private static final String TAG = "ActiveAndroid";

	private static Context application;
	private static SQLiteOpenHelper helper;
	private static boolean logging;
	private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

	private Cache() {
	}

	/**
	 * Opens the database of this application; a later call for another application (a new test's)
	 * closes the old one first.
	 */
	static synchronized void initialize(Context context, boolean loggingEnabled) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A second call for the same application returns here; for another application the old
		// database is closed and reopened, whereas ActiveAndroid ignores every call after the
		// first.
		if (helper != null) {
			if (application == app) {
				return;
			}
			helper.close();
			TABLES.clear();
		}
		application = app;
		logging = loggingEnabled;
		Bundle meta = null;
		try {
			ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
					PackageManager.GET_META_DATA);
			meta = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "No application info for " + app.getPackageName());
		}
		String name = meta != null && meta.getString("AA_DB_NAME") != null ? meta.getString("AA_DB_NAME")
				: "Application.db";
		int version = meta != null ? meta.getInt("AA_DB_VERSION", 1) : 1;
		// onCreate and onUpgrade do nothing here, unlike ActiveAndroid, which creates the tables
		// in onCreate and runs the asset migration scripts when the version rises. Here
		// getTableInfo creates each table with CREATE TABLE IF NOT EXISTS, so raising
		// AA_DB_VERSION alters no existing table.
		helper = new SQLiteOpenHelper(app, name, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		String models = meta != null ? meta.getString("AA_MODELS") : null;
		for (Class<? extends Model> type : findModels(app, models)) {
			getTableInfo(type);
		}
	}

	public static synchronized SQLiteDatabase openDatabase() {
		if (helper == null) {
			throw new IllegalStateException("ActiveAndroid.initialize(Context, boolean) has not been called");
		}
		return helper.getWritableDatabase();
	}

	/** The table of this Model class; the table is created when first asked for. */
	static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
		TableInfo table = TABLES.get(type);
		if (table == null) {
			table = new TableInfo(type);
			String sql = table.createSql();
			log(sql);
			openDatabase().execSQL(sql);
			TABLES.put(type, table);
		}
		return table;
	}

	public static String getTableName(Class<? extends Model> type) {
		return getTableInfo(type).getTableName();
	}

	/** One model per cursor row, then the cursor is closed. */
	public static <T extends Model> List<T> load(Class<? extends Model> type, Cursor cursor) {
		// Every row becomes a new object, whereas ActiveAndroid keeps loaded models in an entity
		// cache and returns the same instance for the same id.
		TableInfo table = getTableInfo(type);
		List<T> rows = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				rows.add(table.<T>load(cursor));
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	/** A query argument as SQLite binds it: numbers, text, blobs; rows by id, dates by time. */
	public static Object toSqlValue(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1L : 0L;
		} else if (value instanceof Date) {
			return ((Date) value).getTime();
		} else if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		} else if (value instanceof Character) {
			return value.toString();
		} else if (value instanceof Model) {
			return ((Model) value).getId();
		}
		return value;
	}

	public static void log(String sql) {
		if (logging) {
			Log.v(TAG, sql);
		}
	}

	/**
	 * The classes listed in AA_MODELS (comma separated), or else every concrete Model class of the
	 * app's package found on its class path (class folders, jars, or the installed dex file).
	 */
	private static List<Class<? extends Model>> findModels(Context context, String listed) {
		ClassLoader loader = Model.class.getClassLoader();
		List<String> names = new ArrayList<String>();
		if (listed != null && listed.trim().length() > 0) {
			for (String name : listed.split(",")) {
				names.add(name.trim());
			}
		} else {
			String pkg = context.getPackageName();
			String path = pkg.replace('.', '/');
			try {
				Enumeration<URL> roots = loader.getResources(path);
				while (roots.hasMoreElements()) {
					URL url = roots.nextElement();
					if ("file".equals(url.getProtocol())) {
						File dir = new File(URLDecoder.decode(url.getPath(), "UTF-8"));
						collect(dir, pkg, names);
					} else if ("jar".equals(url.getProtocol())) {
						JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
						Enumeration<JarEntry> entries = jar.entries();
						while (entries.hasMoreElements()) {
							String entry = entries.nextElement().getName();
							if (entry.startsWith(path + "/") && entry.endsWith(".class")) {
								names.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
							}
						}
					}
				}
				String apk = context.getApplicationInfo().sourceDir;
				if (names.isEmpty() && apk != null && new File(apk).isFile()) {
					Enumeration<String> entries = new DexFile(apk).entries();
					while (entries.hasMoreElements()) {
						String entry = entries.nextElement();
						if (entry.startsWith(pkg + ".")) {
							names.add(entry);
						}
					}
				}
			} catch (IOException e) {
				Log.e(TAG, "Could not list the model classes", e);
			}
		}
		List<Class<? extends Model>> models = new ArrayList<Class<? extends Model>>();
		for (String name : names) {
			try {
				Class<?> type = Class.forName(name, false, loader);
				if (Model.class.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers())) {
					models.add(type.asSubclass(Model.class));
				}
			} catch (ClassNotFoundException | LinkageError e) {
				Log.w(TAG, "Skipped class " + name + ": " + e);
			}
		}
		return models;
	}

	private static void collect(File dir, String pkg, List<String> names) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				collect(file, pkg + "." + name, names);
			} else if (name.endsWith(".class")) {
				names.add(pkg + "." + name.substring(0, name.length() - 6));
			}
		}
	}
}
