/*
 * Keeps the set of forum item ids the user liked, as a one-column table keyed by id. create adds
 * an id and find tests a single id synchronously. listLikedArticleIds filters a batch of ids
 * through one IN query, run asynchronously through BaseDao's executeQuery.
 */
package com.obtazo.curry.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.obtazo.curry.util.SqlInClause;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LikedForumItemDao extends BaseDao {

  public static final String TABLE_NAME = "LIKED_FORUM_ITEM";

  public static final String COLUMN_NAME_ITEM_ID = "LFI_ITEM_ID";

  private static String[] PROJECTION = new String[] { COLUMN_NAME_ITEM_ID };

  public static String getCreateTableSql() {
    return " CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " + // table name
        COLUMN_NAME_ITEM_ID + " TEXT PRIMARY KEY" + // id
        "); ";
  }

  public LikedForumItemDao(SQLiteDatabase sqLiteDatabase) {
    super(sqLiteDatabase);
  }

  public void create(String id) {
    ContentValues contentValues = new ContentValues();
    contentValues.put(COLUMN_NAME_ITEM_ID, id);

    // CONFLICT_REPLACE means liking the same id twice leaves a single row instead of failing.
    sqLiteDatabase.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
  }

  public void deleteAll() {
    sqLiteDatabase.delete(TABLE_NAME, null, null);
  }

  public boolean find(String id) {
    SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
    sqBuilder.setTables(TABLE_NAME);
    Cursor cursor = sqBuilder.query(sqLiteDatabase, PROJECTION, COLUMN_NAME_ITEM_ID + "= ? ", new String[] { id }, null, null, null);

    try {
      // Any matching row means the id is liked; the primary key limits the count to zero or one.
      return cursor.getCount() > 0;
    } finally {
      cursor.close();
    }
  }

  /**
   * Return ids that was liked from given ids
   * 
   * @return article ids that was liked
   */
  public IFuture<List<String>> listLikedArticleIds(List<String> articleId) {
    // An empty input returns an already-completed empty result without touching the database.
    if (articleId.isEmpty()) {
      return Futures.value(Collections.emptyList());
    }
    return executeQuery(db -> {
      SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
      sqBuilder.setTables(TABLE_NAME);
      // Builds one placeholder per id and binds the ids as arguments, so they never appear in the
      // SQL text. Each table row appears at most once, so an id repeated in the input still comes
      // back once. Results follow the cursor's order, not the input order.
      Cursor cursor = sqBuilder.query(db, PROJECTION, COLUMN_NAME_ITEM_ID + " in ( " + SqlInClause.makePlaceholders(articleId.size()) + ") ",
          articleId.toArray(new String[articleId.size()]), null, null, null);

      List<String> result = new ArrayList<String>();

      try {
        while (cursor.moveToNext()) {
          result.add(cursor.getString(cursor.getColumnIndexOrThrow(LikedForumItemDao.COLUMN_NAME_ITEM_ID)));
        }
      } finally {
        cursor.close();
      }

      return result;
    });
  }

}
