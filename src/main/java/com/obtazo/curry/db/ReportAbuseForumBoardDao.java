/*
 * Records reported forum board ids in their own table and lists them back, in the same way as the
 * article report table. create hands its insert to executeWrite as a Consumer that receives the
 * database. deleteAll and listAll run directly on the database handle this class keeps in its own
 * field, which is the same handle passed to the superclass constructor.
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

public class ReportAbuseForumBoardDao extends BaseDao{
	public static final String TABLE_NAME = "REPORT_ABUSE_FORUM_BOARD";

	public static final String _ID = "ID";
	public static final String COLUMN_NAME_FORUM_BOARD_ID = "RAFB_FORUM_BOARD_ID";
	public static final String COLUMN_NAME_REPORT_TIME = "RAFB_REPORT_TIME";

	/**
	 * Holds the database passed to the constructor; deleteAll and listAll use it.
	 */
	private final SQLiteDatabase sqLiteDatabase;
	
	private static String[] PROJECTION = new String[] { _ID, COLUMN_NAME_FORUM_BOARD_ID, COLUMN_NAME_REPORT_TIME };

	public static String getCreateTableSql()
	{
		// The autoincrement ID means every create adds a row, so the same board id may be stored
		// more than once.
		String sql=" CREATE TABLE IF NOT EXISTS REPORT_ABUSE_FORUM_BOARD ( ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, RAFB_FORUM_BOARD_ID TEXT, RAFB_REPORT_TIME INTEGER ); ";
		return sql;
	}

	public ReportAbuseForumBoardDao(SQLiteDatabase sqLiteDatabase) {
		super(sqLiteDatabase);
		this.sqLiteDatabase = sqLiteDatabase;
	}

	/**
	 * The insert runs later inside the executeWrite callback, using the database handed to it
	 * rather than the field.
	 */
	public IFuture<Void> create(final String forumBoardId, final long reportTime) {
		return executeWrite(new Consumer() {
			
			@Override
			public void accept(Object o) throws Exception {
				SQLiteDatabase sqLiteDatabase=(SQLiteDatabase) o;
				ContentValues contentValues = new ContentValues();
				contentValues.put(COLUMN_NAME_FORUM_BOARD_ID, forumBoardId);
				contentValues.put(COLUMN_NAME_REPORT_TIME, reportTime);
				sqLiteDatabase.insertWithOnConflict(TABLE_NAME, null, contentValues,SQLiteDatabase.CONFLICT_REPLACE);
			}
		});
	}

	public void deleteAll() {
		sqLiteDatabase.delete(TABLE_NAME, null, null);
	}

	/**
	 * Returns board ids in cursor order with duplicates kept; an empty table gives an empty list.
	 */
	public List<String> listAll() {
		
		List<String> reportAbuseBoardIds = new ArrayList<String>();
		SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
		sqBuilder.setTables(TABLE_NAME);

		Cursor cursor = sqBuilder.query(sqLiteDatabase, PROJECTION, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				reportAbuseBoardIds.add(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_FORUM_BOARD_ID)));
			}
		} finally {
			cursor.close();
		}
		return reportAbuseBoardIds;
		
	}

}
