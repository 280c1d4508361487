/*
 * Writes ExistingSystemNotice rows to the EXISTING_SYSTEM_NOTICE table through the SQLiteDatabase
 * it is given. insertAll inserts the rows one by one and returns only the rows the database
 * accepted. deleteAll clears the table.
 */
package com.obtazo.curry.notice;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ExistingSystemNoticeDao {

    private final SQLiteDatabase sqLiteDatabase;

    public ExistingSystemNoticeDao(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    public void deleteAll() {
        // A null where clause deletes every row.
        sqLiteDatabase.delete(ExistingSystemNotice.TABLE_NAME, null, null);
    }

    public boolean insert(ExistingSystemNotice existingSystemNotice) {
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so failure becomes
        // false here.
        long id = sqLiteDatabase.insert(ExistingSystemNotice.TABLE_NAME, null, existingSystemNotice.createContentValues());
        return id != -1;
    }


    public List<ExistingSystemNotice> insertAll(List<ExistingSystemNotice> existingSystemNotices) {
        List<ExistingSystemNotice> newSystemNotices = new ArrayList<>();
        // Each insert runs on its own, outside any transaction. Accepted items keep their input
        // order in the result.
        for (ExistingSystemNotice existingSystemNotice : existingSystemNotices) {
            boolean isInserted = insert(existingSystemNotice);
            if (isInserted) {
                newSystemNotices.add(existingSystemNotice);
            }
        }
        return newSystemNotices;
    }
}
