/*
 * Records reported replies keyed by the pair of article id and reply id, and lists the reported
 * reply ids of one article. Writes and the per-article query go through the inherited executeWrite
 * and executeQuery. Each is given a callback that receives the database as its argument, and each
 * returns the resulting future. deleteAll runs directly on the inherited sqLiteDatabase.
 */
package com.obtazo.curry.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtazo.future.Consumer;
import com.obtazo.future.Function;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.List;

public class ReportAbuseForumArticleReplyDao extends BaseDao {
	public static final String TABLE_NAME = "REPORT_ABUSE_FORUM_ARTICLE_REPLY";

	public static final String COLUMN_NAME_FORUM_ARTICLE_ID = "RAFAR_FORUM_ARTICLE_ID";
	public static final String COLUMN_NAME_FORUM_ARTICLE_REPLY_ID = "RAFAR_FORUM_ARTICLE_REPLY_ID";
	public static final String COLUMN_NAME_REPORT_TIME = "RAFAR_REPORT_TIME";

	/**
	 * The composite primary key on (article id, reply id) means reporting the same reply of the
	 * same article again replaces the row instead of adding one.
	 */
	public static String getCreateTableSql() {
		String sql = " CREATE TABLE IF NOT EXISTS REPORT_ABUSE_FORUM_ARTICLE_REPLY ( " + COLUMN_NAME_FORUM_ARTICLE_ID
				+ " TEXT, " + COLUMN_NAME_FORUM_ARTICLE_REPLY_ID + " TEXT, " + COLUMN_NAME_REPORT_TIME + " INTEGER"
				+ ",  PRIMARY KEY (" + COLUMN_NAME_FORUM_ARTICLE_ID + ", " + COLUMN_NAME_FORUM_ARTICLE_REPLY_ID
				+ ")); ";

		return sql;
	}

	public ReportAbuseForumArticleReplyDao(SQLiteDatabase sqLiteDatabase) {
		super(sqLiteDatabase);
	}

	/**
	 * With CONFLICT_REPLACE and the composite key, a repeat report of the same pair leaves one
	 * row, carrying the newer report time.
	 */
	public IFuture<Void> create(final String forumArticleId, final String articleReplyId, final long reportTime) {
		return executeWrite(new Consumer() {

			@Override
			public void accept(Object o) throws Exception {
				SQLiteDatabase sqLiteDatabase=(SQLiteDatabase) o;
				ContentValues contentValues = new ContentValues();
				contentValues.put(COLUMN_NAME_FORUM_ARTICLE_ID, forumArticleId);
				contentValues.put(COLUMN_NAME_FORUM_ARTICLE_REPLY_ID, articleReplyId);
				contentValues.put(COLUMN_NAME_REPORT_TIME, reportTime);
				sqLiteDatabase.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
			}
		});
	}

	public void deleteAll() {
		sqLiteDatabase.delete(TABLE_NAME, null, null);
	}

	/**
	 * The query runs inside the executeQuery callback, and its list becomes the future's value.
	 * The article id is bound as an argument, and an article with no reports gives an empty list.
	 */
	public IFuture<List<String>> listAll(final String articleId) {
		return executeQuery(new Function(){

			@Override
			public Object apply(Object o) throws Exception {
				SQLiteDatabase sqLiteDatabase=(SQLiteDatabase) o;
				List<String> reportAbuseArticleReplyIds = new ArrayList<String>();
				// Expands to "SELECT RAFAR_FORUM_ARTICLE_REPLY_ID FROM
				// REPORT_ABUSE_FORUM_ARTICLE_REPLY WHERE RAFAR_FORUM_ARTICLE_ID = ?".
				String rawQuery = String.format("SELECT %s FROM %s WHERE %s = ?", COLUMN_NAME_FORUM_ARTICLE_REPLY_ID,
						TABLE_NAME, COLUMN_NAME_FORUM_ARTICLE_ID);
				Cursor cursor = sqLiteDatabase.rawQuery(rawQuery, new String[] { articleId });
				try {
					while (cursor.moveToNext()) {
						reportAbuseArticleReplyIds.add(cursor.getString(cursor
								.getColumnIndexOrThrow(COLUMN_NAME_FORUM_ARTICLE_REPLY_ID)));
					}
				} finally {
					cursor.close();
				}
				return reportAbuseArticleReplyIds;
			}
		});

	}
}
