/*
 * Records reported forum article ids in their own table and lists them back. Inserts are handed to
 * the inherited executeWrite as a Consumer that receives the database, and the future it returns
 * is passed back to the caller. deleteAll and listAll instead run directly on the inherited
 * sqLiteDatabase within the caller's own call.
 */
package com.obtazo.curry.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.obtazo.future.Consumer;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.List;

public class ReportAbuseForumArticleDao extends BaseDao {
	public static final String TABLE_NAME = "REPORT_ABUSE_FORUM_ARTICLE";

	public static final String _ID = "ID";
	public static final String COLUMN_NAME_FORUM_ARTICLE_ID = "RAFB_FORUM_ARTICLE_ID";
	public static final String COLUMN_NAME_REPORT_TIME = "RAFB_REPORT_TIME";

	private static String[] PROJECTION = new String[] { _ID, COLUMN_NAME_FORUM_ARTICLE_ID, COLUMN_NAME_REPORT_TIME };

	/**
	 * ID is an autoincrement key, so each report adds a new row and the same article id can appear
	 * several times.
	 */
	public static String getCreateTableSql() {
		String sql = " CREATE TABLE IF NOT EXISTS REPORT_ABUSE_FORUM_ARTICLE ( ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, RAFB_FORUM_ARTICLE_ID TEXT, RAFB_REPORT_TIME INTEGER ); ";
		return sql;
	}

	public ReportAbuseForumArticleDao(SQLiteDatabase sqLiteDatabase) {
		super(sqLiteDatabase);
	}

	/**
	 * No column other than ID is unique, and ID is assigned fresh on each insert, so
	 * CONFLICT_REPLACE does not merge repeated reports of one article.
	 */
	public IFuture<Void> create(final String forumArticleId, final long reportTime) {
		return executeWrite(new Consumer() {

			@Override
			public void accept(Object o) throws Exception {
				SQLiteDatabase sqLiteDatabase=(SQLiteDatabase) o;
				ContentValues contentValues = new ContentValues();
				contentValues.put(COLUMN_NAME_FORUM_ARTICLE_ID, forumArticleId);
				contentValues.put(COLUMN_NAME_REPORT_TIME, reportTime);
				sqLiteDatabase.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
			}
		});
	}

	public void deleteAll() {
		sqLiteDatabase.delete(TABLE_NAME, null, null);
	}

	/**
	 * Returns article ids in cursor order with duplicates included; an empty table yields an empty
	 * list.
	 */
	public List<String> listAll() {

		List<String> reportAbuseArticleIds = new ArrayList<String>();
		SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
		sqBuilder.setTables(TABLE_NAME);

		Cursor cursor = sqBuilder.query(sqLiteDatabase, PROJECTION, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				reportAbuseArticleIds.add(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_FORUM_ARTICLE_ID)));
			}
		} finally {
			cursor.close();
		}

		return reportAbuseArticleIds;

	}

}
