/*
 * Creates and migrates the app's SQLite database through SQLiteOpenHelper. A fresh install runs
 * onCreate, which builds the full current schema from inline DDL plus statements supplied by
 * several DAOs. An existing database with a lower stored version goes through onUpgrade and then
 * upgrade. That method runs each step whose target version is above the old one, in ascending
 * order, and each step uses its own transaction.
 */
package com.obtazo.curry.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtazo.curry.ads.model.AdsDao;
import com.obtazo.curry.favorite.JoinBoardHotArticleDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CurryDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. Raising it without a
	 * matching step in upgrade leaves existing databases on the old schema.
	 */
	public static final int DATABASE_VERSION = 53;
	public static final String DATABASE_NAME = "curry-db";

	public CurryDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(" CREATE TABLE ACCOUNTS ( AC_UID TEXT PRIMARY KEY, AC_NAME TEXT, AC_USER_NAME TEXT, AC_FBUID TEXT, AC_CURRYGAID TEXT, AC_LAST_UPDATE_TIME NUMERIC, AC_PHOTO_ID NUMERIC, AC_DESCRIPTION TEXT,  AC_RELATION  TEXT,  AC_FRIEND  NUMERIC, AC_ICON_EXISTS NUMERIC, AC_IS_BROADCASTER NUMERIC, AC_COLUMN_NAME_BLOCKED NUMERIC, AC_FRIEND_STATE TEXT, AC_NICKNAME_FROM_CONTACT TEXT, AC_BEFORE_BLOCK_FRIEND_STATE TEXT, AC_LAST_SYNC_TIME NUMERIC, AC_BECOME_FRIEND_TIME NUMERIC, AC_CONTACT_LOOKUP_KEY TEXT, AC_THUMBNAIL_URL_ORIGINAL TEXT, AC_THUMBNAIL_URL_MEDIUM TEXT, AC_THUMBNAIL_URL_SMALL TEXT, AC_THUMBNAIL_URL_SMALL2 TEXT, AC_DISPLAY_NAME TEXT  );");

		db.execSQL(" CREATE TABLE CHAT_GROUPS ( CG_TOPIC TEXT PRIMARY KEY, CG_NAME TEXT, CG_CREATOR TEXT, CG_OWNER TEXT, CG_CREATE_TIME TEXT, CG_LAST_UPDATE_TIME TEXT, CG_CHAT_GROUP_TYPE TEXT, CG_CHAT_GROUP_UNREAD_COUNT NUMERIC, CG_CHAT_GROUP_MUTE NUMERIC, CG_CHAT_GROUP_BACKGROUND TEXT, CG_UNFINISHED_MESSAGE TEXT, CG_LAST_ACTION TEXT, CG_HAS_RECENT_PICTURE NUMERIC, CG_FORUM_BOARD_ID TEXT, CG_THUMBNAIL_URL_ORIGINAL TEXT, CG_THUMBNAIL_URL_MEDIUM TEXT, CG_THUMBNAIL_URL_SMALL TEXT, CG_THUMBNAIL_URL_SMALL2 TEXT, CG_SELF_IN_MEMBER NUMERIC  );");

		db.execSQL(" CREATE TABLE CHAT_GROUP_MEMBERS ( CGM_CHAT_GROUP_TOPIC TEXT, CGM_FRIEND_ID TEXT, CGM_IS_ACTIVE NUMERIC,  PRIMARY KEY (CGM_CHAT_GROUP_TOPIC, CGM_FRIEND_ID)  );");

		for (String sql : MessageDao.createSchemaSQLs()) {
			db.execSQL(sql);
		}
		db.execSQL(" CREATE TABLE RECOMMEND_FRIEND ( RF_UID TEXT PRIMARY KEY, RF_NAME TEXT, RF_USER_NAME TEXT, RF_LAST_UPDATE_TIME NUMERIC, RF_ICON_EXISTS NUMERIC  );");
		db.execSQL(" CREATE TABLE MUTUAL_FRIEND_RELATIONSHIP ( MFR_RECOMMEND_FRIEND_ID TEXT, MFR_MUTUAL_FRIEND_ID TEXT,  PRIMARY KEY (MFR_RECOMMEND_FRIEND_ID, MFR_MUTUAL_FRIEND_ID)  );");
		// CREATE INDEX needs its table to exist already, so these two statements must run after
		// whatever statement creates MESSAGES and ARCHIVED_MESSAGES.
		db.execSQL(" CREATE INDEX IF NOT EXISTS INDEX_MESSAGE_CHATGROUP_TOPIC  ON MESSAGES( MSG_CHAT_GROUP_TOPIC desc );");
		db.execSQL(" CREATE INDEX IF NOT EXISTS  INDEX_ARCHIVED_MESSAGE_CHATGROUP_TOPIC  ON ARCHIVED_MESSAGES( MSG_CHAT_GROUP_TOPIC desc );");
		db.execSQL(" CREATE TABLE IF NOT EXISTS CONTACT_INFOS ( CI_NAME TEXT, CI_PHONE_NUMBER TEXT, CI_PHOTO_ID NUMERIC,  PRIMARY KEY (CI_PHONE_NUMBER)  );");
		db.execSQL(" CREATE TABLE IF NOT EXISTS NOTICE ( NTC_ID INTEGER PRIMARY KEY, NTC_CONTENT TEXT, NTC_READ NUMERIC, NTC_TYPE TEXT, NTC_HIDE NUMERIC DEFAULT 0  );");

		db.execSQL(" CREATE TABLE IF NOT EXISTS EXISTING_SYSTEM_NOTICE ( ESN_SYSTEM_ID TEXT PRIMARY KEY  );");

		db.execSQL(" CREATE TABLE IF NOT EXISTS STICKER_PACKAGES ( SP_CODE TEXT PRIMARY KEY, SP_CONTENT TEXT  );");

		db.execSQL(" CREATE TABLE IF NOT EXISTS STICKER_ROOT ( SR_CONTENT TEXT, SR_LAST_UPDATE NUMERIC  );");

		db.execSQL(" CREATE TABLE IF NOT EXISTS PURCHASE_STATE ( PS_ID NUMERIC PRIMARY KEY, PS_PRODUCT_ID TEXT, PS_PRODUCT_TO TEXT, PS_STATE NUMERIC, PS_SIGNEDDATA TEXT, PS_SIGNATURE TEXT, PS_NOTIFYID TEXT, PS_TIMESTAMP NUMERIC  );");

		db.execSQL(AdsDao.getCreateTableSql());
		db.execSQL(PreferenceDao.getCreateTableSql());
		db.execSQL(DeletedMessageIdDao.getCreateTableSql());
		db.execSQL(ReportAbuseForumBoardDao.getCreateTableSql());
		db.execSQL(ReportAbuseForumArticleDao.getCreateTableSql());
		db.execSQL(LikedForumItemDao.getCreateTableSql());
		db.execSQL(GenericKeyValueDao.getCreateTableSql());
		db.execSQL(ActivityLogDao.getCreateTableSql());
		db.execSQL(ReportAbuseForumArticleReplyDao.getCreateTableSql());
		// onCreate does not call upgrade, so any table or column added by an upgrade step must
		// also be created here for fresh installs.
		db.execSQL(JoinBoardHotArticleDao.getCreateTableSql());
	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	upgrade(db, oldVersion, newVersion);
    }

    private static void updateTo52(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL(JoinBoardHotArticleDao.getCreateTableSql());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    private static void updateTo53(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            List<String> columns = getColumns(db, "FAVORITE_HOT_ARTICLE_READ");
            // The column is added only when absent, so running this step on a table that already
            // has ARTICLE_CLICK changes nothing.
            if (!columns.contains("ARTICLE_CLICK")) {
                db.execSQL(" alter table FAVORITE_HOT_ARTICLE_READ  add COLUMN ARTICLE_CLICK NUMERIC DEFAULT 0;");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Each check is independent rather than else-if, so older databases run every later step in
     * turn. For example, oldVersion 51 runs updateTo52 then updateTo53, while oldVersion 52 runs
     * only updateTo53.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 52) {
            updateTo52(db);
        }
        if (oldVersion < 53) {
            updateTo53(db);
        }
    }


    public static List<String> getColumns(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        List<String> columns = new ArrayList<String>();
        try {
            // LIMIT 1 keeps the query small. The column names come from the result's shape, so
            // they are returned even when the table has no rows.
            cursor = db.rawQuery("select * from " + tableName + " limit 1", null);
            if (cursor != null) {
                columns.addAll(Arrays.asList(cursor.getColumnNames()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return columns;
    }
}
