/*
 * Stores activity events in an ACTIVITY_LOG table as type ordinal, free-text object and a
 * millisecond timestamp, and reads back the newest ones. Writes and queries are handed as lambdas
 * to the base class's executeWrite and executeQuery, which return IFuture results, while
 * deleteTable runs on the calling thread. Types are saved as ActivityLog.Type ordinals and mapped
 * back through values(), so the order of the enum constants must match what older rows were
 * written with.
 */
package com.obtazo.curry.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtazo.curry.forum.model.ActivityLog;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class ActivityLogDao extends BaseDao {

    public static final String TABLE_NAME = "ACTIVITY_LOG";

    public static final String COLUMN_NAME_TYPE = "AL_TYPE";

    public static final String COLUMN_NAME_OBJECT = "AL_OBJECT";

    public static final String COLUMN_NAME_TIMESTAMP = "AL_TS";

    protected ActivityLogDao(SQLiteDatabase sqLiteDatabase) {
        super(sqLiteDatabase);
    }

    public static String getCreateTableSql() {
        return
            " CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " +
            // ordinal of ActivityLog.Type
            COLUMN_NAME_TYPE  + " INTEGER, " +
            COLUMN_NAME_OBJECT + " TEXT, " +
            COLUMN_NAME_TIMESTAMP + " INTEGER " +
            "); ";
    }

    public IFuture<Void> create(ActivityLog.Type type, String object) {

        return this.executeWrite((db) -> {
            ContentValues contentValues = new ContentValues();

            // The ordinal is stored instead of the name, so reordering or inserting Type constants
            // would change what rows already stored decode to.
            contentValues.put(COLUMN_NAME_TYPE, type.ordinal());
            contentValues.put(COLUMN_NAME_OBJECT, object);
            contentValues.put(COLUMN_NAME_TIMESTAMP, System.currentTimeMillis());

            db.insert(TABLE_NAME, null, contentValues);
        });
    }

    /**
     * Returns at most limit rows newer than timeAfter, newest first; a null types set means no
     * type filter.
     */
    public IFuture<List<ActivityLog>> listRecent(EnumSet<ActivityLog.Type> types, final long timeAfter, final int limit) {
        return this.executeQuery((db) -> {
            String selection  = COLUMN_NAME_TIMESTAMP + " > ? ";
            if (types != null) {
                StringBuilder commaSeparatedTypes = new StringBuilder();
                ActivityLog.Type[] typesArray = types.toArray(new ActivityLog.Type[types.size()]);
                // Ordinals are integers and go straight into the SQL text, so {A, C} with ordinals
                // 0 and 2 adds " AND AL_TYPE in ( 0,2) ".
                for (int i = 0;i < typesArray.length; i++) {
                    commaSeparatedTypes.append(typesArray[i].ordinal());
                    if (i != (typesArray.length - 1)) {
                        commaSeparatedTypes.append(",");
                    }
                }
                selection += (" AND " + COLUMN_NAME_TYPE + " in ( " +
                             commaSeparatedTypes + ") ");
            }

            // The strict > makes a row stamped exactly at timeAfter excluded.
            String[] selectionArgs = new String[] {
                    String.valueOf(timeAfter)
            };

            String groupBy = null;
            String having = null;
            String orderBy = COLUMN_NAME_TIMESTAMP + " desc " ;

            Cursor cursor = db.query(
                    TABLE_NAME,
                    null,
                    selection,
                    selectionArgs,
                    groupBy,
                    having,
                    orderBy,
                    String.valueOf(limit));

            return rowMapping(cursor);
        });
    }

    public void deleteTable() {
        // The delete runs in a transaction marked successful before endTransaction, so the cleared
        // table is committed.
        sqLiteDatabase.beginTransaction();
        sqLiteDatabase.delete(TABLE_NAME, null, null);
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
    }

    /**
     * Closes the cursor itself in finally, so callers must not reuse it.
     */
    private List<ActivityLog> rowMapping(Cursor cursor) {
        List<ActivityLog> logs = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                int type      = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_TYPE));
                String object = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_OBJECT));
                long timestamp   = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_TIMESTAMP));

                // values()[type] throws ArrayIndexOutOfBoundsException when a stored ordinal is
                // outside the current enum range.
                ActivityLog log = new ActivityLog(ActivityLog.Type.values()[type], object, timestamp);
                logs.add(log);
            }
        } finally {
            cursor.close();
        }

        return logs;
    }
}
