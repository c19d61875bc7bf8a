// Stand-in for ActiveAndroid's com.activeandroid.TableInfo (the library is not served): one Model
// class's table read from its @Table/@Column annotations; writes and reads its rows.
package com.activeandroid;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class TableInfo {
	static final String ID = "Id";

	private final Class<? extends Model> type;
	private final String tableName;
	private final List<Field> fields = new ArrayList<Field>();

	TableInfo(Class<? extends Model> type) {
		this.type = type;
		Table table = type.getAnnotation(Table.class);
		tableName = table != null ? table.name() : type.getSimpleName();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					sqlType(field);
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
	}

	String getTableName() {
		return tableName;
	}

	String createSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName))
				.append(" (").append(quote(ID)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : fields) {
			Column column = field.getAnnotation(Column.class);
			sql.append(", ").append(quote(column.name())).append(' ').append(sqlType(field));
			if (column.unique()) {
				sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
			}
		}
		return sql.append(")").toString();
	}

	long insert(SQLiteDatabase db, Model model) {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (Field field : fields) {
			if (names.length() > 0) {
				names.append(", ");
				marks.append(", ");
			}
			names.append(quote(field.getAnnotation(Column.class).name()));
			marks.append('?');
		}
		String sql = fields.isEmpty() ? "INSERT INTO " + quote(tableName) + " DEFAULT VALUES"
				: "INSERT INTO " + quote(tableName) + " (" + names + ") VALUES (" + marks + ")";
		Cache.log(sql);
		SQLiteStatement statement = db.compileStatement(sql);
		try {
			bindFields(statement, model);
			return statement.executeInsert();
		} catch (SQLException e) {
			Log.e("ActiveAndroid", "Error inserting into " + tableName, e);
			return -1;
		} finally {
			statement.close();
		}
	}

	void update(SQLiteDatabase db, Model model) {
		if (fields.isEmpty()) {
			return;
		}
		StringBuilder sets = new StringBuilder();
		for (Field field : fields) {
			if (sets.length() > 0) {
				sets.append(", ");
			}
			sets.append(quote(field.getAnnotation(Column.class).name())).append(" = ?");
		}
		String sql = "UPDATE " + quote(tableName) + " SET " + sets + " WHERE " + quote(ID) + " = ?";
		Cache.log(sql);
		SQLiteStatement statement = db.compileStatement(sql);
		try {
			bindFields(statement, model);
			statement.bindLong(fields.size() + 1, model.mId);
			statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}

	@SuppressWarnings("unchecked")
	<T extends Model> T load(Cursor cursor) {
		try {
			Constructor<? extends Model> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			Model model = constructor.newInstance();
			model.mId = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
			for (Field field : fields) {
				int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
				if (index < 0) {
					continue;
				}
				Class<?> t = field.getType();
				if (cursor.isNull(index)) {
					if (!t.isPrimitive()) {
						field.set(model, null);
					}
				} else if (t == int.class || t == Integer.class) {
					field.set(model, cursor.getInt(index));
				} else if (t == long.class || t == Long.class) {
					field.set(model, cursor.getLong(index));
				} else if (t == short.class || t == Short.class) {
					field.set(model, cursor.getShort(index));
				} else if (t == byte.class || t == Byte.class) {
					field.set(model, (byte) cursor.getInt(index));
				} else if (t == boolean.class || t == Boolean.class) {
					field.set(model, cursor.getInt(index) != 0);
				} else if (t == float.class || t == Float.class) {
					field.set(model, cursor.getFloat(index));
				} else if (t == double.class || t == Double.class) {
					field.set(model, cursor.getDouble(index));
				} else if (t == char.class || t == Character.class) {
					String s = cursor.getString(index);
					if (s.length() > 0) {
						field.set(model, s.charAt(0));
					}
				} else if (t == String.class) {
					field.set(model, cursor.getString(index));
				} else if (t == byte[].class) {
					field.set(model, cursor.getBlob(index));
				} else if (t == Date.class) {
					field.set(model, new Date(cursor.getLong(index)));
				} else if (t.isEnum()) {
					field.set(model, enumValue(t, cursor.getString(index)));
				}
			}
			return (T) model;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Cannot load a row of " + type.getName(), e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object enumValue(Class<?> t, String name) {
		return Enum.valueOf((Class) t, name);
	}

	private void bindFields(SQLiteProgram program, Model model) {
		int i = 1;
		for (Field field : fields) {
			Object value;
			try {
				value = Cache.toSqlValue(field.get(model));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			if (value == null) {
				program.bindNull(i);
			} else if (value instanceof Float || value instanceof Double) {
				program.bindDouble(i, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				program.bindLong(i, ((Number) value).longValue());
			} else if (value instanceof byte[]) {
				program.bindBlob(i, (byte[]) value);
			} else {
				program.bindString(i, value.toString());
			}
			i++;
		}
	}

	private static String sqlType(Field field) {
		Class<?> t = field.getType();
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
				|| t == Boolean.class || t == Date.class) {
			return "INTEGER";
		} else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		} else if (t == String.class || t == char.class || t == Character.class || t.isEnum()) {
			return "TEXT";
		} else if (t == byte[].class) {
			return "BLOB";
		}
		// A field whose type is another Model throws here, whereas ActiveAndroid stores it as the
		// referenced row's id.
		throw new IllegalArgumentException("Unsupported column type " + t.getName() + " of field "
				+ field.getDeclaringClass().getName() + "." + field.getName());
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}
}
