/*
 * Stores notices in the SQLite NOTICE table and reads them back. Rows become notices through
 * BaseNotice.fromCursor, and notices become rows through createContentValues, both using the
 * shared NoticeMapper. Rows are keyed by NTC_ID, and the filters here use their NTC_TYPE, NTC_READ
 * and NTC_HIDE columns. Every query closes its cursor or statement in a finally block, so a
 * mapping failure does not leave it open.
 */
package com.obtazo.curry.notice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoticeDao{

  private final SQLiteDatabase sqLiteDatabase;
  private final NoticeMapper noticeMapper;

  public NoticeDao(SQLiteDatabase sqLiteDatabase, NoticeMapper noticeMapper) {
    this.sqLiteDatabase = sqLiteDatabase;
    this.noticeMapper = noticeMapper;
  }

  public void deleteAll() {
    sqLiteDatabase.delete("NOTICE", null, null);
  }

  /**
   * An id that is not present removes no rows and raises nothing.
   */
  public void deleteById(long noticeId) {
    sqLiteDatabase.delete("NOTICE", "NTC_ID = ? ",
        new String[] {Long.toString(noticeId)});
  }

  public BaseNotice findById(long messageId) {
    SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
    sqBuilder.setTables("NOTICE");
    Cursor cursor =
        sqBuilder.query(sqLiteDatabase, BaseNotice.PROJECTION,
            "NTC_ID=?", new String[] {Long.toString(messageId)}, null, null,
            null);
    try {
      List<BaseNotice> result = rawMapping(cursor);
      // Returns the notice only when exactly one row matches; no match gives null.
      if (result.size() == 1) {
        return result.get(0);
      }
    } finally {
      cursor.close();
    }
    return null;
  }

  public long getLastNoticeId() {
    SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
    sqBuilder.setTables("NOTICE");
    // Maps every row ordered by NTC_ID descending and keeps only the first; an empty table gives
    // -1.
    Cursor cursor =
        sqBuilder.query(sqLiteDatabase, BaseNotice.PROJECTION,
            null, null, null, null,
            "NTC_ID desc ");
    try {
      List<BaseNotice> result = rawMapping(cursor);
      if (result.isEmpty()) {
        return -1;
      }
      return result.get(0).getId();
    } finally {
      cursor.close();
    }
  }
  
  //notice service/utilities
  public long getTotalNewCount(long lastNtxId) {
    // Counts rows with ids strictly greater than lastNtxId; for example, ids 3, 4 and 5 with
    // lastNtxId 3 give 2.
    SQLiteStatement compileStatement = sqLiteDatabase.compileStatement("select count(*) from NOTICE where NTC_ID > "+lastNtxId);
    try {
      return compileStatement.simpleQueryForLong();
    }
    finally {
      compileStatement.close();
    }
  }

  public boolean insert(BaseNotice baseNotice) {
    // SQLiteDatabase.insert returns -1 when the row could not be inserted, which becomes false
    // here.
    return sqLiteDatabase.insert("NOTICE", null, baseNotice
        .createContentValues(noticeMapper)) != -1;
  }

  public void insertAll(List<? extends BaseNotice> notices) {
    for (BaseNotice message : notices) {
      // The result of insert is dropped, so a failed row neither stops the others nor gets
      // reported.
      insert(message);
    }

  }

  public List<BaseNotice> listNotice(int numberOfMessage, int offset) {
    SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
    sqBuilder.setTables("NOTICE");
    // Leaves out rows whose NTC_HIDE is above 0 and lists the newest first. The limit text is
    // "offset , count", so offset 20 and count 10 give rows 21 to 30.
    Cursor c = sqBuilder.query(sqLiteDatabase, BaseNotice.PROJECTION,
        "NTC_HIDE <= 0 ", null, null, null, "NTC_ID desc ",
        offset + " , " + numberOfMessage);
    try {
      return rawMapping(c);
    } finally {
      c.close();
    }
  }

  public List<BaseNotice> listNoticesByType(String simpleName) {
    SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
    sqBuilder.setTables("NOTICE");
    // Matches NTC_TYPE exactly against the given name and includes hidden rows.
    Cursor c = sqBuilder.query(sqLiteDatabase, BaseNotice.PROJECTION,
        "NTC_TYPE = ? ", new String[] {simpleName}, null, null,
        "NTC_ID desc ");
    try {
      return rawMapping(c);
    } finally {
      c.close();
    }
  }

  private List<BaseNotice> rawMapping(final Cursor cursor) {
    List<BaseNotice> notices;
    // An empty cursor yields the immutable empty list, so callers must not add to the result.
    if (cursor.getCount() == 0) {
      notices = Collections.emptyList();
    } else {
      notices = new ArrayList<BaseNotice>();
      // The cursor starts before the first row, so this loop reads each row exactly once.
      while (cursor.moveToNext()) {
        notices.add(BaseNotice.fromCursor(cursor, noticeMapper));
      }
    }
    return notices;
  }

  public void update(BaseNotice updatedNotice) {
    ContentValues values = updatedNotice.createContentValues(noticeMapper);
    // Overwrites the columns from createContentValues on the row with this notice's id; no row
    // changes if that id is absent.
    sqLiteDatabase.update("NOTICE", values,
        "NTC_ID =? ",
        new String[] {String.valueOf(updatedNotice.getId())});
  }

  public void updateAllNoticesRead() {
    ContentValues values = new ContentValues();
    // Marks every row read; there is no filter.
    values.put("NTC_READ", 1);
    sqLiteDatabase.update("NOTICE", values, null, null);
  }

  public void expireReadNoticesToHide() {
    ContentValues values = new ContentValues();
    values.put("NTC_HIDE", 1);
    // Any read row (NTC_READ of 1 or more) gets NTC_HIDE 1, which removes it from listNotice but
    // not from findById or listNoticesByType.
    sqLiteDatabase.update("NOTICE", values, "NTC_READ >= 1 ", null);
  }

}
