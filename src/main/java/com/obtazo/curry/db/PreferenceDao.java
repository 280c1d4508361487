/*
 * Stores typed key-value settings in one SQLite table, one row per key, holding the value as text
 * plus the ordinal of its Type. Writers turn each value into text with String.valueOf and upsert
 * it by key. Typed readers query one key and convert the text back only when the stored type
 * ordinal matches the type they expect; otherwise they return the caller's default. listAll reads
 * every row and converts each one by its stored type. Every read relies on the cursor's column
 * order matching Column's declaration order, since column indexes are taken from Column ordinals.
 */
package com.obtazo.curry.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.obtazo.curry.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class PreferenceDao {

	private static final Logger debugLogger = Logger.getInstance(PreferenceDao.class);
	public static final String PREFERNCE_TABLE_NAME = "CURRY_PREFERENCE";

	/**
	 * Each constant is stored as its ordinal in the TYPE column (BOOLEAN 0 through STRING 4), so
	 * reordering or inserting constants changes how existing rows are read.
	 */
	public enum Type {
		BOOLEAN, FLOAT, INT, LONG, STRING
	}

	/**
	 * Declaration order sets both the table's column order and the projection order. Readers index
	 * cursor columns by ordinal, so KEY must stay 0, VALUE 1 and TYPE 2.
	 */
	public static enum Column {
		KEY("KEY", "TEXT PRIMARY KEY"), VALUE("VALUE", "TEXT"), TYPE("TYPE", "NUMERIC");

		private String columnName;
		private String dbType;

		/**
		 * Builds the prefixed column names in declaration order, giving {"NP_KEY", "NP_VALUE",
		 * "NP_TYPE"}, which is what lets Column.X.ordinal() serve as a cursor column index.
		 */
		public static String[] getProjection() {
			Column[] columns = Column.values();
			String[] projections = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				projections[i] = columns[i].getName();
			}
			return projections;
		}

		Column(String columnName, String dbType) {
			this.columnName = columnName;
			this.dbType = dbType;
		}

		public final String getDbType() {
			return dbType;
		}

		/**
		 * Every physical column name carries the "NP_" prefix, so KEY maps to NP_KEY.
		 */
		public String getName() {
			return "NP_" + columnName;
		}
	}

	/**
	 * Produces "CREATE TABLE IF NOT EXISTS CURRY_PREFERENCE(NP_KEY TEXT PRIMARY KEY,NP_VALUE
	 * TEXT,NP_TYPE NUMERIC);". The primary key on NP_KEY is what lets the put methods replace an
	 * existing entry.
	 */
	public static String getCreateTableSql() {
		StringBuffer sqlBuffer = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sqlBuffer.append(PREFERNCE_TABLE_NAME);
		sqlBuffer.append("(");
		Column[] columns = PreferenceDao.Column.values();
		for (int i = 0; i < columns.length; i++) {
			sqlBuffer.append(columns[i].getName());
			sqlBuffer.append(" ");
			sqlBuffer.append(columns[i].getDbType());
			// Adds a comma only between columns, not after the last one.
			if (i != columns.length - 1) {
				sqlBuffer.append(",");
			}
		}
		sqlBuffer.append(");");
		return sqlBuffer.toString();
	}

	private final SQLiteDatabase sqLiteDatabase;

	public PreferenceDao(SQLiteDatabase sqLiteDatabase) {
		this.sqLiteDatabase = sqLiteDatabase;
	}

	/**
	 * Builds the row for an upsert. Any value becomes text via String.valueOf, so putInt("n", 5)
	 * stores "5" with type 2, and a null value is stored as the text "null".
	 */
	private ContentValues createContentValues(final String key, final Object value, final Type type) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(Column.KEY.getName(), key);
		contentValues.put(Column.VALUE.getName(), String.valueOf(value));
		contentValues.put(Column.TYPE.getName(), type.ordinal());
		return contentValues;
	}

	/**
	 * Returns the default when the key is absent or was stored under another type. A stored "TRUE"
	 * reads as true, and any text other than "true" (in any case) reads as false. The finally
	 * block closes the cursor on every path.
	 */
	public Boolean getBoolean(String key, Boolean defaultValue) {
		Cursor cursor = queryKey(key);
		try {
			if (!cursor.moveToNext()) {
				return defaultValue;
			}
			// A key lookup yields at most one row because NP_KEY is the primary key, so only the
			// first row is examined.
			if (Type.BOOLEAN.ordinal() != cursor.getInt(Column.TYPE.ordinal())) {
				debugLogger.warn("type not matched:" + key);
				return defaultValue;
			}
			return Boolean.valueOf(cursor.getString(Column.VALUE.ordinal()));
		} finally {
			cursor.close();
		}
	}

	/**
	 * Follows the same flow as getBoolean; stored text that is not a float makes Float.valueOf
	 * throw NumberFormatException.
	 */
	public Float getFloat(String key, Float defaultValue) {
		Cursor cursor = queryKey(key);
		try {
			if (!cursor.moveToNext()) {
				return defaultValue;
			}
			if (Type.FLOAT.ordinal() != cursor.getInt(Column.TYPE.ordinal())) {
				debugLogger.warn("type not matched:" + key);
				return defaultValue;
			}
			return Float.valueOf(cursor.getString(Column.VALUE.ordinal()));
		} finally {
			cursor.close();
		}
	}

	/**
	 * Follows the same flow as getBoolean. A value written by putLong carries type 3, so reading
	 * it here yields the default and logs a warning.
	 */
	public Integer getInt(String key, Integer defaultValue) {
		Cursor cursor = queryKey(key);
		try {
			if (!cursor.moveToNext()) {
				return defaultValue;
			}
			if (Type.INT.ordinal() != cursor.getInt(Column.TYPE.ordinal())) {
				debugLogger.warn("type not matched:" + key);
				return defaultValue;
			}
			return Integer.valueOf(cursor.getString(Column.VALUE.ordinal()));
		} finally {
			cursor.close();
		}
	}

	public Long getLong(String key, Long defaultValue) {
		Cursor cursor = queryKey(key);
		try {
			if (!cursor.moveToNext()) {
				return defaultValue;
			}
			if (Type.LONG.ordinal() != cursor.getInt(Column.TYPE.ordinal())) {
				debugLogger.warn("type not matched:" + key);
				return defaultValue;
			}
			return Long.valueOf(cursor.getString(Column.VALUE.ordinal()));
		} finally {
			cursor.close();
		}
	}

	public String getString(String key, String defaultValue) {
		Cursor cursor = queryKey(key);
		try {
			if (!cursor.moveToNext()) {
				return defaultValue;
			}
			if (Type.STRING.ordinal() != cursor.getInt(Column.TYPE.ordinal())) {
				debugLogger.warn("type not matched:" + key);
				return defaultValue;
			}
			return String.valueOf(cursor.getString(Column.VALUE.ordinal()));
		} finally {
			cursor.close();
		}
	}

	/**
	 * Converts each row according to its stored type ordinal, and skips rows whose ordinal is
	 * outside 0..4. An empty table returns a fresh empty map.
	 */
	public Map<String, Object> listAll() {
		Map<String, Object> result = new HashMap<String, Object>();
		SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
		sqBuilder.setTables(PREFERNCE_TABLE_NAME);

		Cursor cursor = sqBuilder.query(sqLiteDatabase, Column.getProjection(), null, null, null, null, null);
		try {
			if (cursor.getCount() == 0) {
				return new HashMap<String, Object>();
			}
			while (cursor.moveToNext()) {
				if (Type.BOOLEAN.ordinal() == cursor.getInt(Column.TYPE.ordinal())) {
					result.put(cursor.getString(Column.KEY.ordinal()), Boolean.valueOf(cursor.getString(Column.VALUE
							.ordinal())));
				} else if (Type.FLOAT.ordinal() == cursor.getInt(Column.TYPE.ordinal())) {
					result.put(cursor.getString(Column.KEY.ordinal()), Float.valueOf(cursor.getString(Column.VALUE
							.ordinal())));
				} else if (Type.INT.ordinal() == cursor.getInt(Column.TYPE.ordinal())) {
					result.put(cursor.getString(Column.KEY.ordinal()), Integer.valueOf(cursor.getString(Column.VALUE
							.ordinal())));
				} else if (Type.LONG.ordinal() == cursor.getInt(Column.TYPE.ordinal())) {
					result.put(cursor.getString(Column.KEY.ordinal()), Long.valueOf(cursor.getString(Column.VALUE
							.ordinal())));
				} else if (Type.STRING.ordinal() == cursor.getInt(Column.TYPE.ordinal())) {
					result.put(cursor.getString(Column.KEY.ordinal()), cursor.getString(Column.VALUE.ordinal()));
				}
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Dispatches on type and casts value to the matching wrapper class, so a mismatched value
	 * throws ClassCastException. Returns false only when the matching put method reports failure.
	 */
	public boolean put(String key, Object value, Type type) {
		boolean ret = false;
		switch (type) {
		case BOOLEAN:
			ret = putBoolean(key, (Boolean) value);
			break;
		case FLOAT:
			ret = putFloat(key, (Float) value);
			break;
		case INT:
			ret = putInt(key, (Integer) value);
			break;
		case LONG:
			ret = putLong(key, (Long) value);
			break;
		case STRING:
			ret = putString(key, (String) value);
			break;
		}
		return ret;
	}

	/**
	 * insertWithOnConflict returns -1 on failure. CONFLICT_REPLACE removes any row with the same
	 * key first, so the new value and type overwrite the old ones.
	 */
	public boolean putBoolean(String key, Boolean value) {
		return -1L != sqLiteDatabase.insertWithOnConflict(PREFERNCE_TABLE_NAME, null,
				createContentValues(key, value, Type.BOOLEAN), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public boolean putFloat(String key, Float value) {
		return -1L != sqLiteDatabase.insertWithOnConflict(PREFERNCE_TABLE_NAME, null,
				createContentValues(key, value, Type.FLOAT), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public boolean putInt(String key, Integer value) {
		return -1L != sqLiteDatabase.insertWithOnConflict(PREFERNCE_TABLE_NAME, null,
				createContentValues(key, value, Type.INT), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public boolean putLong(String key, Long value) {
		return -1L != sqLiteDatabase.insertWithOnConflict(PREFERNCE_TABLE_NAME, null,
				createContentValues(key, value, Type.LONG), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public boolean putString(String key, String value) {
		return -1L != sqLiteDatabase.insertWithOnConflict(PREFERNCE_TABLE_NAME, null,
				createContentValues(key, value, Type.STRING), SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Passes the key as a bound argument rather than concatenating it into the selection.
	 */
	private Cursor queryKey(String key) {
		SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
		sqBuilder.setTables(PREFERNCE_TABLE_NAME);

		return sqBuilder.query(sqLiteDatabase, Column.getProjection(), Column.KEY.getName() + "=?",
				new String[] { key }, null, null, null);
	}
}
