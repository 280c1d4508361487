/*
 * Records the ids of deleted messages in a table, along with their topic and delete time. Whether
 * an id was deleted is answered from an in-memory LRU cache of at most 100 entries. The cache is
 * filled lazily on the first exist or save call from the 100 most recently deleted rows. It is
 * rebuilt after truncateExpired or cleanTopic removes rows. save writes to both the table and the
 * cache, and saveAll filters incoming messages by age before saving each one.
 */
package com.obtazo.curry.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.IDomainMessage;
import com.obtazo.curry.util.LruCache;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This class must be thread safe
 */
public class DeletedMessageIdDao extends BaseDao {

  /**
   * Thirty minutes in milliseconds (30 × 60 × 1000 = 1,800,000); saveAll skips messages created
   * before this window.
   */
  private final static int EXPIRE_DURATION = 30 * 60 * 1000;
  /**
   * Caps both the number of cache entries and the number of rows truncateExpired keeps.
   */
  private final static int CACHE_LIMIT = 100;
  public static final String TABLE_NAME = "DELETED_MESSAGE_ID";

  private final static String COLUMN_NAME_MESSAGE_ID = "DM_ID";
  private final static String COLUMN_NAME_DELETE_TIME = "DM_DELETE_TIME";
  private final static String COLUMN_NAME_TOPIC = "DM_TOPIC";

  private final LruCache<String, DeletedMessage> cacheMessages = new LruCache<String, DeletedMessage>(CACHE_LIMIT);
  private final SQLiteDatabase sqLiteDatabase;
  /**
   * False until reloadCache first runs; setupIfRequired checks it so the table is read once rather
   * than on every lookup.
   */
  private boolean initialized;

  public static String getCreateTableSql() {
    return " CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " + //
        COLUMN_NAME_MESSAGE_ID + " TEXT PRIMARY KEY, " + //
        COLUMN_NAME_TOPIC + " TEXT, " + //
        COLUMN_NAME_DELETE_TIME + " NUMERIC" + //
        " ); ";
  }

  public DeletedMessageIdDao(SQLiteDatabase sqLiteDatabase) {
    super(sqLiteDatabase);
    this.sqLiteDatabase = sqLiteDatabase;
  }

  private ContentValues createContentValues(DeletedMessage message) {
    ContentValues contentValues = new ContentValues();
    contentValues.put(COLUMN_NAME_MESSAGE_ID, message.messageId);
    contentValues.put(COLUMN_NAME_DELETE_TIME, message.deleteTime);
    contentValues.put(COLUMN_NAME_TOPIC, message.topic);
    return contentValues;
  }

  /**
   * Answers from the cache alone. An id whose row is not among the 100 entries loaded or saved
   * since the last reload reports false, even if its row is still in the table.
   */
  public synchronized boolean exist(String messageId) {
    setupIfRequired();
    return cacheMessages.get(messageId) != null;
  }

  private DeletedMessage fromCursor(Cursor cursor) {
    return new DeletedMessage(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MESSAGE_ID)), cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TOPIC)),
        cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_DELETE_TIME)));
  }

  /**
   * Return deleted messages in reverse order e.g. older -> newer
   */
  List<DeletedMessage> list(int limit) {
    SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
    sqBuilder.setTables(TABLE_NAME);
    // Sorting newest first makes the limit keep the most recent deletions; the list is then
    // reversed so callers get those rows oldest first.
    Cursor cursor = sqBuilder.query(sqLiteDatabase, null, null, null, null, null, COLUMN_NAME_DELETE_TIME + " desc ", "" + limit);
    try {
      List<DeletedMessage> result = mapping(cursor);
      Collections.reverse(result);
      return result;
    } finally {
      cursor.close();
    }
  }

  private List<DeletedMessage> mapping(Cursor cursor) {
    List<DeletedMessage> deletedMessages;
    if (cursor.getCount() == 0) {
      deletedMessages = new ArrayList<DeletedMessage>();
    } else {
      deletedMessages = new ArrayList<DeletedMessage>();
      while (cursor.moveToNext()) {
        DeletedMessage deletedMessage = fromCursor(cursor);
        deletedMessages.add(deletedMessage);
      }
    }
    return deletedMessages;
  }

  private synchronized void reloadCache() {
    // Cleared first so that entries whose rows were removed from the table do not survive the
    // reload.
    cacheMessages.evictAll();

    List<DeletedMessage> deletes = list(CACHE_LIMIT);
    // Entries are put oldest first, so the newest deletions become the most recently used and are
    // the last to be evicted.
    for (DeletedMessage deleted : deletes) {
      cacheMessages.put(deleted.messageId, deleted);
    }

    initialized = true;
  }

  public synchronized void save(IDomainMessage message) {
    setupIfRequired();

    DeletedMessage deletedMessage = new DeletedMessage(message.getMessageId(), message.getChatGroupTopic(), System.currentTimeMillis());
    // With CONFLICT_IGNORE, saving an id again leaves the existing row untouched, including its
    // original delete time. The cache entry put below still carries the new time.
    sqLiteDatabase.insertWithOnConflict(TABLE_NAME, null, createContentValues(deletedMessage), SQLiteDatabase.CONFLICT_IGNORE);
    cacheMessages.put(message.getMessageId(), deletedMessage);
  }

  /**
   * Save only the deleted messages created within {@link #EXPIRE_DURATION}
   */
  public void saveAll(List<DomainMessage> messages) {
    // The cut-off is now minus 30 minutes. For example, with now at 10,000,000 ms the cut-off is
    // 8,200,000, so a message created at 8,000,000 is skipped and one created at 9,000,000 is
    // saved.
    long timeSinceNow = new Date().getTime() - EXPIRE_DURATION;
    for (DomainMessage domainMessage : messages) {
      if (domainMessage.getCreateTime().getTime() > timeSinceNow) {
        save(domainMessage);
      }
    }
  }

  private synchronized void setupIfRequired() {
    if (initialized == false) {
      reloadCache();
    }
  }

  public void truncateExpired() {
    // Nothing is deleted until the table holds more than CACHE_LIMIT rows; at exactly 100 rows,
    // deleteCount is zero.
    long count = DatabaseUtils.queryNumEntries(sqLiteDatabase, TABLE_NAME);
    if (count >= CACHE_LIMIT) {
      long deleteCount = Math.max(0, count - CACHE_LIMIT);
      if (deleteCount != 0) {
        // Finds the delete time of the deleteCount-th oldest row. For example, with 130 rows
        // deleteCount is 30, and OFFSET 29 returns the 30th oldest time.
        SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement(" SELECT " + COLUMN_NAME_DELETE_TIME + " FROM " + TABLE_NAME + " ORDER BY " + COLUMN_NAME_DELETE_TIME
            + " ASC LIMIT 1 OFFSET ? ");
        long expiredTime;
        try {
          sqLiteStatement.bindLong(1, deleteCount - 1);
          expiredTime = sqLiteStatement.simpleQueryForLong();
        } finally {
          sqLiteStatement.close();
        }
        // Removing every row at or before that time drops at least deleteCount rows, or more if
        // several rows share the cut-off time, which leaves at most 100.
        sqLiteDatabase.delete(TABLE_NAME, COLUMN_NAME_DELETE_TIME + " <= ? ", new String[] { "" + expiredTime });
        // Rebuilt so that the cache reflects only the rows that remain.
        reloadCache();
      }
    }
  }

  /**
   * Clean all deleted item with given topic
   */
  public IFuture<Void> cleanTopic(String topic) {
    // Runs the delete through BaseDao's executeWrite; the consume step then rebuilds the cache
    // from the table, so the cleaned topic's ids no longer come from stale entries.
    return executeWrite(db -> {
      db.delete(TABLE_NAME, COLUMN_NAME_TOPIC + " = ? ", new String[] { topic });
    }).consume(v -> reloadCache());
  }

  /**
   * The value held in the cache. Equality and hash use messageId only, so two records for the same
   * id with a different topic or time compare equal.
   */
  private static class DeletedMessage {
    private final String messageId;
    private final String topic;
    private final long deleteTime;

    @Override
    public boolean equals(Object o) {
      if (this == o)
        return true;
      if (!(o instanceof DeletedMessage))
        return false;

      DeletedMessage that = (DeletedMessage) o;

      if (messageId != null ? !messageId.equals(that.messageId) : that.messageId != null)
        return false;

      return true;
    }

    @Override
    public int hashCode() {
      return messageId != null ? messageId.hashCode() : 0;
    }

    private DeletedMessage(String messageId, String topic, long deleteTime) {
      this.messageId = messageId;
      this.topic = topic;
      this.deleteTime = deleteTime;
    }
  }
}
