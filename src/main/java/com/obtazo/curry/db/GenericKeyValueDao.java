/*
 * Stores string values under text keys in one table and stamps each write with the current time,
 * so readers can judge how fresh a value is. set overwrites any existing value, and get returns
 * the value together with its timestamp. getWithMaxAge builds on get and returns the value only
 * while it is recent enough.
 */
package com.obtazo.curry.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Pair;

public class GenericKeyValueDao {

  public static final String TABLE_NAME = "GenericKeyValue";
  public static final String COLUMN_NAME_KEY = "K";
  public static final String COLUMN_NAME_VALUE = "V";
  public static final String COLUMN_NAME_TIMESTAMP = "T";

  private final SQLiteDatabase sqLiteDatabase;
  /**
   * Only the value and timestamp are read back, since the caller already has the key.
   */
  private static String[] PROJECTION = new String[] { COLUMN_NAME_VALUE, COLUMN_NAME_TIMESTAMP };

  public static String getCreateTableSql() {
    return " CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " + COLUMN_NAME_KEY + " TEXT PRIMARY KEY, " + COLUMN_NAME_VALUE + " TEXT, " + COLUMN_NAME_TIMESTAMP
        + " INTEGER" + " ); ";
  }

  public GenericKeyValueDao(SQLiteDatabase sqLiteDatabase) {
    this.sqLiteDatabase = sqLiteDatabase;
  }

  public void set(String key, String value) {
    ContentValues contentValues = new ContentValues();
    contentValues.put(COLUMN_NAME_KEY, key);
    contentValues.put(COLUMN_NAME_VALUE, value);
    contentValues.put(COLUMN_NAME_TIMESTAMP, System.currentTimeMillis());
    // CONFLICT_REPLACE overwrites an existing key and refreshes its timestamp, so the age checked
    // by getWithMaxAge counts from the last set.
    sqLiteDatabase.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
  }

  public void delete(String key) {
    sqLiteDatabase.delete(TABLE_NAME, COLUMN_NAME_KEY + "= ? ", new String[] { key });
  }

  /**
   * Return the value of given key with its update timestamp
   */
  public Pair<String, Long> get(String key) {
    Pair<String, Long> result = null;
    SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
    sqBuilder.setTables(TABLE_NAME);
    Cursor cursor = sqBuilder.query(sqLiteDatabase, PROJECTION, COLUMN_NAME_KEY + "= ? ", new String[] { key }, null, null, null);
    try {
      // The key is the primary key, so at most one row matches; result stays null when the key is
      // absent.
      while (cursor.moveToNext()) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_VALUE));
        long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_TIMESTAMP));
        result = new Pair<String, Long>(value, timestamp);
      }
    } finally {
      cursor.close();
    }

    return result;
  }

  /**
   * Return the value if and only if the value was updated within given maxAge otherwise null
   * 
   * @param key
   *          key
   * @param maxAge
   *          max age
   * @return value if valid else null
   */
  public String getWithMaxAge(String key, long maxAge) {
    Pair<String, Long> result = get(key);
    if (result == null) {
      return null;
    }

    // An age equal to maxAge still counts as valid. For example, a value stored at 1,000 with a
    // maxAge of 5,000 is returned at 6,000 and is null from 6,001 on.
    if (System.currentTimeMillis() - result.second > maxAge) {
      // expired
      return null;
    }

    return result.first;
  }

  public void clear() {
    sqLiteDatabase.delete(TABLE_NAME, null, null);
  }
}
