/*
 * Process-wide singleton over one private SharedPreferences file. init must run before
 * getInstance, and calling init again replaces the instance. put picks the editor method from the
 * value's runtime type. The typed getters return null, false or 0 when a key is missing.
 */
package com.garnevex.wallet.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharedPrefsCache {
	private static final String TAG = "SharedPreferencesCache";
	private static final String DEFAULT_PREFS_NAME = "wallet";
	private static SharedPrefsCache instance;
	private static boolean initialized = false;
	private Context context;
	private SharedPreferences prefs;
	private String prefsName;
	
	private SharedPrefsCache(Context context, String prefsName) {
		super();
		this.context = context;
		this.prefsName = prefsName;
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}
	
	public static final void init(Context context) {
		instance = new SharedPrefsCache(context, DEFAULT_PREFS_NAME);
		initialized = true;
	}
	
	public static final void init(Context context, String prefsName) {
		instance = new SharedPrefsCache(context, prefsName);
		initialized = true;
	}
	
	public static final SharedPrefsCache getInstance() {
		if (initialized == false)
			throw new RuntimeException("You should init context first");
		return instance;
	}
	
	public void put(String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, ((Boolean) value).booleanValue());
		} else if (value instanceof Integer) {
			editor.putInt(key, ((Integer) value).intValue());
		} else if (value instanceof Float) {
			editor.putFloat(key, ((Float) value).floatValue());
		} else if (value instanceof Long) {
			editor.putLong(key, ((Long) value).longValue());
		} else if (value instanceof Set<?>) {
			editor.putStringSet(key, (Set<String>)value);
		} else {
			// A null value also lands here, because instanceof is false for null.
			throw new RuntimeException("Not support type");
		}
		// apply updates the in-memory map at once and writes to disk asynchronously, so a read
		// straight after put already sees the value.
		editor.apply();
		return;
	}
	
	public String getString(String key) {
		return prefs.getString(key, null);
	}
	
	/**
	 * Reading a key stored under a different type makes SharedPreferences throw
	 * ClassCastException.
	 */
	public Boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}
	
	public Integer getInteger(String key) {
		return prefs.getInt(key, 0);
	}
	
	public Float getFloat(String key) {
		return prefs.getFloat(key, 0);
	}
	
	public Long getLong(String key) {
		return prefs.getLong(key, 0);
	}
	
	public Set<String> getStringSet(String key) {
		return prefs.getStringSet(key, null);
	}
}
