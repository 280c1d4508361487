/*
 * Stores ad items in a SQLite table, one row per item, holding the item serialized as JSON plus
 * its consumed flag and display count. sync reconciles the table with a fresh dto list inside one
 * transaction: it deletes rows whose ad id is gone and replaces or inserts the rest. listAll and
 * listByAdId decode rows back into ConsumableAdItem and skip rows that fail to decode. The caller
 * supplies the database handle, and getCreateTableSql gives the schema that handle must hold.
 */
package com.obtazo.curry.ads.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.obtazo.curry.model.ads.IAdItemDto;
import com.obtazo.curry.util.Logger;
import com.obtazo.util.CollectionsLean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AdsDao {

    private static final String TABLE_NAME = "AdItem";

    private static final String _ID = "AI_ID";
    private static final String COLUMN_NAME_AD_ID = "AI_AD_ID";
    private static final String COLUMN_NAME_AD_ITEM = "AI_AD_ITEM";
    private static final String COLUMN_NAME_CONSUMED = "AI_CONSUMED";
    private static final String COLUMN_NAME_DISPLAY_COUNT = "AI_DISPLAY_COUNT";
    private static final String COLUMN_NAME_TYPE = "AI_TYPE";

    /**
     * The ad id column is not selected; callers read it from the dto decoded from the item JSON.
     */
    private static final String[] PROJECTION = {_ID, COLUMN_NAME_AD_ITEM, COLUMN_NAME_CONSUMED, COLUMN_NAME_DISPLAY_COUNT, COLUMN_NAME_TYPE};

    private static final Logger logger = Logger.getInstance(AdsDao.class);

    private static ContentValues createContentValues(ConsumableAdItem consumableAdItem) throws IOException {
        IAdItemDto adItemDto = consumableAdItem.getAdItemDto();
        final ContentValues contentValues = new ContentValues();
        // A null id, as for new items built in sync, lets SQLite assign the INTEGER PRIMARY KEY on
        // insert.
        contentValues.put(_ID, consumableAdItem.getId());
        contentValues.put(COLUMN_NAME_AD_ID, adItemDto.getAdId());
        contentValues.put(COLUMN_NAME_AD_ITEM, AdItemDtoMapper.INSTANCE.encode(adItemDto));
        // Stored as 1 or 0; fromCursor reads any value above zero as consumed.
        contentValues.put(COLUMN_NAME_CONSUMED, consumableAdItem.isConsumed() ? 1 : 0);
        contentValues.put(COLUMN_NAME_DISPLAY_COUNT, consumableAdItem.getDisplayCount());
        contentValues.put(COLUMN_NAME_TYPE, consumableAdItem.getTypeName());
        return contentValues;
    }

    private static ConsumableAdItem fromCursor(final Cursor cursor) throws IOException {
        // Throws IOException when the stored JSON cannot be parsed, and rowMapping catches that
        // per row.
        final IAdItemDto adItem = AdItemDtoMapper.INSTANCE.decode(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_AD_ITEM)));
        final long id = cursor.getLong(cursor.getColumnIndexOrThrow(_ID));
        final int displayCount = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_DISPLAY_COUNT));
        final boolean consumed = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_CONSUMED)) > 0;
        return new ConsumableAdItem(id, adItem, consumed, displayCount);
    }

    public static String getCreateTableSql() {
        // INTEGER PRIMARY KEY makes the id the rowid, which replace matches on to overwrite an
        // existing row.
        return " CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_NAME_AD_ID + " NUMERIC, " +
                COLUMN_NAME_AD_ITEM + " TEXT, " +
                COLUMN_NAME_CONSUMED + " NUMERIC, " +
                COLUMN_NAME_DISPLAY_COUNT + " NUMERIC, " +
                COLUMN_NAME_TYPE + " TEXT" +
                " ); ";
    }

    private final SQLiteDatabase sqLiteDatabase;

    public AdsDao(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    private void delete(ConsumableAdItem exist) {
        String selection = _ID + " = ? ";
        String restrictedBy = exist.getId().toString();
        sqLiteDatabase.delete(TABLE_NAME, selection, new String[]{restrictedBy});
    }

    public void deleteAll() {
        try {
            // If the delete throws before setTransactionSuccessful, endTransaction rolls it back.
            sqLiteDatabase.beginTransaction();
            sqLiteDatabase.delete(TABLE_NAME, null, null);
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    public List<ConsumableAdItem> listAll() {
        final SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
        sqBuilder.setTables(TABLE_NAME);
        final Cursor c = sqBuilder.query(sqLiteDatabase, PROJECTION, null, null, null, null, null);
        try {
            return rowMapping(c);
        } finally {
            c.close();
        }
    }

    public List<ConsumableAdItem> listByAdId(Iterable<Long> adIds) {
        // Ids are joined straight into the IN clause, so ids 4 and 7 give AI_AD_ID in (4,7).
        String adIdString = StringUtils.join(adIds, ",");
        final SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
        sqBuilder.setTables(TABLE_NAME);
        final Cursor c = sqBuilder.query(sqLiteDatabase, PROJECTION, COLUMN_NAME_AD_ID + " in (" + adIdString + ")", null, null, null, null);
        try {
            return rowMapping(c);
        } finally {
            c.close();
        }
    }

    public void replace(ConsumableAdItem newItem) {
        try {
            // SQLite REPLACE removes any row with the same primary key before inserting, so an
            // item with an id overwrites its row and one without an id is added.
            sqLiteDatabase.replace(TABLE_NAME, null, createContentValues(newItem));
        } catch (IOException e) {
            // An item that cannot be encoded is logged and skipped, so sync's transaction still
            // commits without it.
            logger.error("could not save adItem:" + newItem + ", skip", e);
        }
    }

    private List<ConsumableAdItem> rowMapping(Cursor cursor) {
        final List<ConsumableAdItem> result;
        if (cursor.getCount() == 0) {
            result = Collections.emptyList();
        } else {
            result = new ArrayList<>();
            while (cursor.moveToNext()) {
                try {
                    result.add(fromCursor(cursor));
                } catch (IOException e) {
                    logger.error("could not load adItem, skip", e);
                }
            }
        }
        return result;
    }

    public void sync(List<IAdItemDto> dtos) {
        sqLiteDatabase.beginTransaction();
        try {
            // Rows are read inside the transaction, so the deletes and replaces below act on the
            // rows as they stood when it began.
            final List<ConsumableAdItem> exists = listAll();

            final List<ConsumableAdItem> toRemoves = new ArrayList<>();
            for (final ConsumableAdItem exist : exists) {
                // A null from findFirst means no incoming dto has this ad id. For stored ids 1 and
                // 2 with incoming 2 and 3, row 1 is deleted, row 2 is replaced and 3 is inserted.
                IAdItemDto found = CollectionsLean.findFirst(dtos, (IAdItemDto dto) -> dto.getAdId().equals(exist.getAdItemDto().getAdId()));
                if (found == null) {
                    delete(exist);
                    toRemoves.add(exist);
                }
            }
            exists.removeAll(toRemoves);

            for (final IAdItemDto dto : dtos) {
                final ConsumableAdItem toUpdate = CollectionsLean.findFirst(exists,
                        (ConsumableAdItem adItem) -> dto.getAdId().equals(adItem.getAdItemDto().getAdId()));
                if (toUpdate != null) {
                    replace(toUpdate.withNewAdItem(dto));
                } else {
                    // New items start unconsumed with a display count of zero.
                    replace(new ConsumableAdItem(null, dto, false, 0));
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            // If anything throws before setTransactionSuccessful, endTransaction rolls back every
            // delete and replace made here.
            sqLiteDatabase.endTransaction();
        }

    }

}
