/*
 * Keeps a local SQLite record of which hot articles were seen and which were clicked, keyed by
 * article ID. save inserts IDs with the click flag defaulting to 0, and updateClicked sets the
 * flag for one ID. Two queries count the stored IDs, or list the clicked ones, among a given set.
 * Writes and queries go through BaseDao's executeWrite and executeQuery and return futures;
 * deleteAll instead runs directly on the database.
 */
package com.obtazo.curry.favorite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtazo.curry.db.BaseDao;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JoinBoardHotArticleDao extends BaseDao {

  public static final String TABLE_NAME = "FAVORITE_HOT_ARTICLE_READ";
  public static final String _ID = "ARTICLE_ID";
  public static final String COLUMN_NAME_CLICK = "ARTICLE_CLICK";
  public static final String[] PROJECTION = { _ID };

  /**
   * Produces " CREATE TABLE IF NOT EXISTS FAVORITE_HOT_ARTICLE_READ ( ARTICLE_ID TEXT PRIMARY KEY,
   * ARTICLE_CLICK NUMERIC DEFAULT 0 );". The comma comes from TEXT_PRIMARY_TYPE.
   */
  public static String getCreateTableSql() {
    final String COMMA_SEP = ", ";
    final String TEXT_PRIMARY_TYPE = " TEXT PRIMARY KEY" + COMMA_SEP;
    final String NUMERIC_DEFAULT_0_TYPE = " NUMERIC DEFAULT 0";

    StringBuilder b = new StringBuilder(" CREATE TABLE IF NOT EXISTS ");

    b.append(TABLE_NAME);
    b.append(" ( ");
    b.append(_ID);
    b.append(TEXT_PRIMARY_TYPE);
    b.append(COLUMN_NAME_CLICK);
    b.append(NUMERIC_DEFAULT_0_TYPE);
    b.append(" );");

    return b.toString();
  }

  public JoinBoardHotArticleDao(SQLiteDatabase sqLiteDatabase) {
    super(sqLiteDatabase);
  }

  public IFuture<Void> save(final List<String> articleIds) {
    return executeWrite(db -> {
      for (String articleId : articleIds) {
        ContentValues values = new ContentValues();
        values.put(_ID, articleId);
        // CONFLICT_IGNORE skips IDs already stored, so saving again keeps an earlier click flag,
        // and repeated IDs in the list insert once.
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
      }
    });
  }

  public IFuture<Void> updateClicked(final String clickedArticleId) {
    return executeWrite(db -> {
      ContentValues values = new ContentValues();
      // SQLite stores the boolean true as 1, which is what listClicked matches with = 1.
      values.put(COLUMN_NAME_CLICK, true);

      String selection = _ID + " =? ";
      String[] selectionArgs = new String[] { clickedArticleId };
      // An ID that was never saved matches no row, so nothing is recorded for it.
      db.update(TABLE_NAME, values, selection, selectionArgs);
    });
  }

  public IFuture<List<String>> listClicked(final List<String> allArticleIds) {
    IFuture<List<String>> future;
    // Empty input returns early because an empty IN () list is not valid SQL.
    if (allArticleIds.size() == 0) {
      future = Futures.value(new ArrayList<>());
    } else {
      future = executeQuery(db -> {
        // buildQuestions gets the list size, and its output must hold one placeholder per ID so
        // that whereValues binds in list order.
        String sqlQuery = "select * from " + TABLE_NAME + " where " + _ID + " IN (" + buildQuestions(allArticleIds.size()) + ")" +
            " and " + COLUMN_NAME_CLICK + " = 1 ";
        String[] whereValues = allArticleIds.toArray(new String[allArticleIds.size()]);
        Cursor cursor = db.rawQuery(sqlQuery, whereValues);
        try {
          return mapping(cursor);
        } finally {
          cursor.close();
        }
      });
    }
    return future;
  }

  /**
   * Reads column 0 of each row; with select * that is ARTICLE_ID, the first column of the table.
   */
  private List<String> mapping(Cursor cursor) {
    List<String> threeDots = null;
    // An empty result gives an immutable empty list; otherwise a new mutable ArrayList is filled.
    if (cursor.getCount() == 0) {
      threeDots = Collections.emptyList();
    } else {
      threeDots = new ArrayList<>();
      while (cursor.moveToNext()) {
        threeDots.add(cursor.getString(0));
      }
    }
    return threeDots;
  }

  /**
   * Runs immediately on the calling thread, unlike the methods that return futures.
   */
  public void deleteAll() {
    sqLiteDatabase.delete(TABLE_NAME, null, null);
  }

  /**
   * Counts how many of the given IDs are stored, clicked or not. For example, IDs [a, b, c] with
   * only a and c saved gives 2.
   */
  public IFuture<Integer> getReadArticleCount(final List<String> articleIds) {
    IFuture<Integer> future;
    if (articleIds.size() == 0) {
      future = Futures.value(0);
    } else {
      future = executeQuery((db) -> {
        String sqlQuery = "select count(*) from " + TABLE_NAME + " where " + _ID + " IN (" + buildQuestions(articleIds.size()) + ") ";
        String[] selectionValues = articleIds.toArray(new String[articleIds.size()]);
        Cursor cursor = db.rawQuery(sqlQuery, selectionValues);
        try {
          // count(*) always returns exactly one row, so moveToFirst lands on it even when the
          // count is 0.
          cursor.moveToFirst();
          return cursor.getInt(0);
        } finally {
          cursor.close();
        }
      });
    }
    return future;

  }
}
