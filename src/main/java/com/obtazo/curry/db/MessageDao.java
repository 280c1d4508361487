package com.obtazo.curry.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.IDomainMessage;
import com.obtazo.curry.message.model.MessageProcessor;
import com.obtazo.curry.message.model.TextMessage;
import com.obtazo.curry.util.RemoteAccessLog;
import com.obtazo.future.IFuture;
import com.obtazo.util.DesignContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MessageDao extends BaseDao {

  private static final RemoteAccessLog debugLogger = RemoteAccessLog.RemoteAccessLogFactory.getLogger();

  private static final int ARCHIVE_BATCH_SIZE = 300;
  private final MessageProcessor messageProcessor;

  private final SQLiteDatabase sqLiteDatabase;
  private final Map<String, DomainMessage> cachedTopicLastMessage = new ConcurrentHashMap<String, DomainMessage>();

  static List<String> createSchemaSQLs() {

    String domainTable = " CREATE TABLE MESSAGES ( "
        + "MSG_ID TEXT PRIMARY KEY, "
        + "MSG_CHAT_GROUP_TOPIC TEXT, "
        + "MSG_FORUM_BOARD_ID TEXT, "
        + "MSG_CONTENT TEXT, "
        + "MSG_CREATE_TIME TEXT, "
        + "MSG_TYPE TEXT, "
        + "MSG_SENDER_UID TEXT, "
        + "MSG_READ_COUNT NUMERIC, "
        + "MSG_SEND_STATE NUMERIC, "
        + "MSG_READED_MARK NUMERIC, "
        + "MSG_SERVER_ID NUMERIC, "
        + "MSG_SERVER_ID_PSEUDO NUMERIC "
        + " );";

    String domainIndex = " CREATE INDEX IF NOT EXISTS MESSAGES_SERVER_ID_INDEX ON MESSAGES ( "
        + "MSG_SERVER_ID DESC ); ";

    String archiveTable = " CREATE TABLE ARCHIVED_MESSAGES ( "
        + "MSG_ID TEXT PRIMARY KEY, "
        + "MSG_CHAT_GROUP_TOPIC TEXT, "
        + "MSG_FORUM_BOARD_ID TEXT, "
        + "MSG_CONTENT TEXT, "
        + "MSG_CREATE_TIME TEXT, "
        + "MSG_TYPE TEXT, "
        + "MSG_SENDER_UID TEXT, "
        + "MSG_READ_COUNT NUMERIC, "
        + "MSG_SEND_STATE NUMERIC, "
        + "MSG_READED_MARK NUMERIC, "
        + "MSG_SERVER_ID NUMERIC, "
        + "MSG_SERVER_ID_PSEUDO NUMERIC "
        + " );";

    return Arrays.asList(domainTable, domainIndex, archiveTable);
  }

  public MessageDao(SQLiteDatabase sqLiteDatabase, MessageProcessor messageProcessor) {
    super(sqLiteDatabase);
    this.sqLiteDatabase = sqLiteDatabase;
    this.messageProcessor = messageProcessor;
  }

  public long archiveMessages(String topic, long messagCount, long archiveToCount, long maxTimeToArchive) {
    SQLiteStatement archiveStatement = null;
    SQLiteStatement deleteStatement = null;
    long timeForArchive = 0;
    long currentTimeMillis = System.currentTimeMillis();

    try {
      while (messagCount > archiveToCount) {
        sqLiteDatabase.beginTransaction();
        long len = Math.min(ARCHIVE_BATCH_SIZE, messagCount - archiveToCount);
        String archive_clause = "REPLACE INTO ARCHIVED_MESSAGES SELECT * FROM MESSAGES"
            + " WHERE " + "MSG_CHAT_GROUP_TOPIC" + " = ? "
            + " ORDER BY " + "MSG_SERVER_ID"
            + " LIMIT " + len;

        String delete_clause = "DELETE FROM MESSAGES"
            + " WHERE " + "MSG_ID" + " IN (SELECT "
            + "MSG_ID" + " FROM MESSAGES"
            + " WHERE " + "MSG_CHAT_GROUP_TOPIC" + " = ? "
            + " ORDER BY " + "MSG_SERVER_ID"
            + " LIMIT " + len + ")";

        if (archiveStatement != null)
          archiveStatement.close();
        if (deleteStatement != null)
          deleteStatement.close();
        archiveStatement = sqLiteDatabase.compileStatement(archive_clause);
        archiveStatement.bindString(1, String.valueOf(topic));
        deleteStatement = sqLiteDatabase.compileStatement(delete_clause);
        deleteStatement.bindString(1, String.valueOf(topic));
        archiveStatement.execute();
        deleteStatement.execute();
        messagCount = messagCount - len;

        debugLogger.debug("MD.archiveMessages:" + messagCount + " timeElapsed:" + timeForArchive, "Archive");

        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();

        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return timeForArchive;
        }

        long newCurrentTimeMillis = System.currentTimeMillis();
        timeForArchive += (newCurrentTimeMillis - currentTimeMillis);
        currentTimeMillis = newCurrentTimeMillis;

        if (timeForArchive > maxTimeToArchive)
          return timeForArchive;
      }
    } finally {
      if (archiveStatement != null)
        archiveStatement.close();

      if (deleteStatement != null)
        deleteStatement.close();

      if (sqLiteDatabase.inTransaction())
        sqLiteDatabase.endTransaction();

    }

    return timeForArchive;
  }

  public void cleanOldUnknownMessage() {
    // seven days in milliseconds
    long aWeekAgoMillisec = System.currentTimeMillis() - 604800000L;
    String uncheck_notification_query = "MSG_CONTENT" + " like '{\"@type\":\"UnknownMessage\"%' and " + "MSG_CREATE_TIME"
        + " < ? ";
    sqLiteDatabase.delete("MESSAGES", uncheck_notification_query, new String[] { Long.toString(aWeekAgoMillisec) });
  }

  public void delete(String messageId) {
    evictCachedTopicLastMessageById(messageId);

    String whereClause = "MSG_ID" + " = ? ";
    int delete = sqLiteDatabase.delete("MESSAGES", whereClause, new String[] { messageId });

    if (delete <= 0) {
      sqLiteDatabase.delete("ARCHIVED_MESSAGES", whereClause, new String[] { messageId });
    }
  }

  public void deleteAllByChatGroup(ChatGroup chatGroup) {
    evictCachedTopicLastMessageByTopic(chatGroup.getTopic());

    String chatGroupWhereClause = "MSG_CHAT_GROUP_TOPIC" + " = ? ";
    sqLiteDatabase.delete("MESSAGES", chatGroupWhereClause, new String[] { chatGroup.getTopic() });
    sqLiteDatabase.delete("ARCHIVED_MESSAGES", chatGroupWhereClause, new String[] { chatGroup.getTopic() });
  }

  public void evictCachedTopicLastMessageById(String messageId) {
    for (String topic : cachedTopicLastMessage.keySet()) {
      DomainMessage message = cachedTopicLastMessage.get(topic);
      if (message.getMessageId().equals(messageId)) {
        cachedTopicLastMessage.remove(topic);
        break;
      }
    }
  }

  public void evictCachedTopicLastMessageByTopic(String topic) {
    cachedTopicLastMessage.remove(topic);
  }

  public DomainMessage findById(String messageId) {
    DomainMessage message = findByIdByTable("MESSAGES", messageId);
    if (message == null) {
      message = findByIdByTable("ARCHIVED_MESSAGES", messageId);
    }
    return message;
  }

  public DomainMessage findByIdByTable(String tablename, String messageId) {

    SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
    sqBuilder.setTables(tablename);
    String selection = "MSG_ID" + "=?";
    String[] selectionArg = new String[] { messageId };
    Cursor c = sqBuilder.query(sqLiteDatabase, DomainMessage.PROJECTION,
        selection,
        selectionArg,
        null,
        null,
        null);

    try {
      List<DomainMessage> messages = reverseMapping(c);
      if (messages.size() <= 0) {
        return null;
      }
      return messages.get(0);
    } finally {
      c.close();
    }
  }

  public Pair<DomainMessage, Boolean> findByIdReturnTable(String messageId) {
    DomainMessage message = findByIdByTable("MESSAGES", messageId);
    return (message != null) ? new Pair(message, false) : new Pair(findByIdByTable("ARCHIVED_MESSAGES", messageId), true);
  }

  public long getCount(String topic, String tablename) {

    SQLiteStatement statement = sqLiteDatabase.compileStatement("select count(*) from " + tablename + " where "
        + "MSG_CHAT_GROUP_TOPIC" + " = ? ");
    try {
      statement.bindString(1, String.valueOf(topic));
      return statement.simpleQueryForLong();
    } finally {
      statement.close();
    }
  }

  public DomainMessage getLastMessage(String topic) {
    DomainMessage message = cachedTopicLastMessage.get(topic);
    if (message == null) {
      message = getLastMessageByChatGroup(topic);
      if (message != null) {
        cachedTopicLastMessage.put(topic, message);
      }
    }
    return message;
  }

  private DomainMessage getLastMessageByChatGroup(String topic) {
    SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
    sqBuilder.setTables("MESSAGES");
    String selection = "MSG_CHAT_GROUP_TOPIC" + " = ? ";
    String[] selectionArg = new String[] { topic };

    String orderBy = "MSG_SERVER_ID" + " desc ";
    Cursor c = sqBuilder.query(sqLiteDatabase, DomainMessage.PROJECTION,
        selection,
        selectionArg,
        null,
        null,
        orderBy,
        "1");

    try {
      List<DomainMessage> messages = reverseMapping(c);
      if (messages.size() <= 0) {
        return null;
      }
      return messages.get(0);
    } finally {
      c.close();
    }
  }

  public long getRemainUnreadCount(String topic) {
    SQLiteStatement statement = sqLiteDatabase.compileStatement("select count(*) from " + "MESSAGES" + " where " + "MSG_CHAT_GROUP_TOPIC"
        + " != ? and " + "MSG_READED_MARK" + " = 0 ");
    try {
      statement.bindString(1, String.valueOf(topic));
      return statement.simpleQueryForLong();
    } finally {
      statement.close();
    }
  }

  public long getTotalUnreadCount() {
    SQLiteStatement statement = sqLiteDatabase.compileStatement("select count(*) from " + "MESSAGES" + " where " + "MSG_READED_MARK"
        + " = 0 ");
    try {
      return statement.simpleQueryForLong();
    } finally {
      statement.close();
    }
  }

  public long getUnreadCount(String topic) {
    SQLiteStatement statement = sqLiteDatabase.compileStatement("select count(*) from " + "MESSAGES" + " where " + "MSG_CHAT_GROUP_TOPIC"
        + " = ? and " + "MSG_READED_MARK" + " = 0 ");
    try {
      statement.bindString(1, String.valueOf(topic));
      return statement.simpleQueryForLong();
    } finally {
      statement.close();
    }
  }

  public boolean insert(DomainMessage domainMessage) {
    boolean inserted = false;

    if (!isExists(domainMessage.getMessageId())) {
      long rowId = sqLiteDatabase.insert("MESSAGES", null, domainMessage.createContentValues(messageProcessor));
      inserted = rowId != -1;

      if (inserted) {
        evictCachedTopicLastMessageByTopic(domainMessage.getChatGroupTopic());
      }
    }

    return inserted;
  }

  public void insertAll(List<DomainMessage> messages) {
    insertAllByTable("MESSAGES", messages);
  }

  public void insertAllArchive(List<DomainMessage> messages) {
    insertAllByTable("ARCHIVED_MESSAGES", messages);
  }

  private void insertAllByTable(String tablename, List<DomainMessage> messages) {
    Set<String> affectTopics = new HashSet<String>();
    for (DomainMessage domainMessage : messages) {
      if (!isExists(domainMessage.getMessageId())) {
        long rowId = sqLiteDatabase.insert(tablename, null, domainMessage.createContentValues(messageProcessor));
        boolean inserted = rowId != -1;

        if (inserted) {
          affectTopics.add(domainMessage.getChatGroupTopic());
        }
      }
    }

    for (String topic : affectTopics) {
      evictCachedTopicLastMessageByTopic(topic);
    }
  }

  public boolean isExists(String messageId) {
    SQLiteStatement statement = sqLiteDatabase.compileStatement("select count(*) from " + "MESSAGES" + " where " + "MSG_ID"
        + " = ? ");
    try {
      statement.bindString(1, String.valueOf(messageId));
      return statement.simpleQueryForLong() > 0;
    } finally {
      statement.close();
    }
  }

  public Map<String, Long> listAllChatGroupMessageCount() {
    return listAllChatGroupMessageCount("MESSAGES", null);
  }

  public Map<String, Long> listAllChatGroupMessageCount(String tablename, String type) {
    LinkedHashMap<String, Long> map = new LinkedHashMap<String, Long>();
    SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
    sqBuilder.setTables(tablename);
    String COUNT_COLUMN = "C";
    String selection = null;
    String[] selectionArg = null;
    if (type != null) {
      selection = "MSG_TYPE" + " = ? ";
      selectionArg = new String[] { type };
    }
    Cursor c = sqBuilder.query(sqLiteDatabase,
        new String[] { "COUNT(*) AS " + COUNT_COLUMN, "MSG_CHAT_GROUP_TOPIC" },
        selection,
        selectionArg,
        "MSG_CHAT_GROUP_TOPIC",
        null,
        COUNT_COLUMN + " DESC");

    try {
      while (c.moveToNext()) {
        map.put(c.getString(1), c.getLong(0));
      }
    } finally {
      c.close();
    }
    return map;
  }

  public List<DomainMessage> listArchivedByChatGroup(String topic, int numberOlMessage, int offset) {
    return listByChatGroupByTable("ARCHIVED_MESSAGES", topic, Order.DESC, numberOlMessage, offset);
  }

  public List<DomainMessage> listArchivedByChatGroupAsc(String topic, int numberOlMessage, int offset) {
    return listByChatGroupByTable("ARCHIVED_MESSAGES", topic, Order.ASC, numberOlMessage, offset);
  }

  public List<DomainMessage> listByChatGroup(String topic, int numberOlMessage, int offset) {
    return listByChatGroupByTable("MESSAGES", topic, Order.DESC, numberOlMessage, offset);
  }

  public List<DomainMessage> listByChatGroupAndTypeAndTimeByTable(String tablename, String topic, String type, long time, int direction, int amount) {
    SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
    sqBuilder.setTables(tablename);
    String selection = "MSG_CHAT_GROUP_TOPIC" + " = ? and "
        + "MSG_TYPE" + " = ? AND ";

    DesignContract.preCondition((direction == 1 || direction == -1));

    if (direction == 1) {
      selection += "MSG_CREATE_TIME" + " > ?";
    } else if (direction == -1) {
      selection += "MSG_CREATE_TIME" + " < ?";
    }

    String[] selectionArg = new String[] { topic, type, String.valueOf(time) };
    String orderBy = "MSG_CREATE_TIME"
        + ((direction == -1) ? " DESC " : " ASC ");

    Cursor c = sqBuilder.query(sqLiteDatabase, DomainMessage.PROJECTION,
        selection,
        selectionArg,
        null,
        null,
        orderBy,
        String.valueOf(amount));
    try {
      return ((direction == -1) ? reverseMapping(c) : mapping(c));
    } finally {
      c.close();
    }
  }

  public List<DomainMessage> listByChatGroupAndTypeByTable(String tablename, String topic, String type, int start, int amount) {
    SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
    sqBuilder.setTables(tablename);
    String selection = "MSG_CHAT_GROUP_TOPIC" + " = ? and "
        + "MSG_TYPE" + " = ? ";
    String[] selectionArg = new String[] { topic, type };
    String orderBy = "MSG_SERVER_ID" + " desc ";

    Cursor c = sqBuilder.query(sqLiteDatabase, DomainMessage.PROJECTION,
        selection,
        selectionArg,
        null,
        null,
        orderBy,
        (start) + " , " + (amount));
    try {
      return mapping(c);
    } finally {
      c.close();
    }
  }

  public List<DomainMessage> listByChatGroupAsc(String topic, int numberOlMessage, int offset) {
    return listByChatGroupByTable("MESSAGES", topic, Order.ASC, numberOlMessage, offset);
  }

  public List<DomainMessage> listByChatGroupByTable(String tablename, String topic, Order order, int numberOlMessage, int offset) {
    SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
    sqBuilder.setTables(tablename);
    String selection = "MSG_CHAT_GROUP_TOPIC" + " = ?";
    String[] selectionArg = new String[] { topic };
    String orderBy = "MSG_SERVER_ID" + " " + order.name() + " ";

    Cursor c = sqBuilder.query(sqLiteDatabase, DomainMessage.PROJECTION,
        selection,
        selectionArg,
        null,
        null,
        orderBy,
        (offset) + " , " + (numberOlMessage));
    try {
      return ((order == Order.DESC) ? reverseMapping(c) : mapping(c));
    } finally {
      c.close();
    }
  }

  public List<DomainMessage> listFullByChatGroup(String topic, int count, int offset) {
    List<DomainMessage> messages = new ArrayList<DomainMessage>();
    long messgeCount = this.getCount(topic, "MESSAGES");
    if (offset < messgeCount) {
      messages = this.listByChatGroup(topic, count, offset);
    }

    int size = messages.size();
    if (size < count) {
      List<DomainMessage> archivedMsg = this.listArchivedByChatGroup(topic, count - size, (int) (offset - messgeCount + size));
      messages.addAll(0, archivedMsg);
    }

    return messages;
  }

  public List<DomainMessage> listTextMessagesByChatGroupAndKeyword(String topic, String keyword) {
    SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
    sqBuilder.setTables("MESSAGES");

    String selection = "MSG_CHAT_GROUP_TOPIC" + " = ? and "
        + "MSG_TYPE" + " = ? and "
        + "MSG_CONTENT" + " like ? ";

    String[] selectionArg = new String[] { topic, TextMessage.class.getSimpleName(), "%" + keyword + "%" };
    String orderBy = "MSG_SERVER_ID" + " desc ";

    Cursor c = sqBuilder.query(sqLiteDatabase, DomainMessage.PROJECTION,
        selection,
        selectionArg,
        null,
        null,
        orderBy);
    try {
      return reverseMapping(c);
    } finally {
      c.close();
    }
  }

  public List<DomainMessage> listUnreadByChatGroup(String topic) {
    SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
    sqBuilder.setTables("MESSAGES");

    String selection = "MSG_READED_MARK" + " = 0 and "
        + "MSG_CHAT_GROUP_TOPIC" + " = ?  ";
    String[] selectionArg = new String[] { topic };
    String orderBy = "MSG_SERVER_ID" + " desc ";
    Cursor cursor = sqBuilder.query(sqLiteDatabase, DomainMessage.PROJECTION,
        selection,
        selectionArg,
        null,
        null,
        orderBy);
    try {
      return reverseMapping(cursor);
    } finally {
      cursor.close();
    }
  }

  private List<DomainMessage> mapping(Cursor cursor) {
    List<DomainMessage> messages = (cursor.getCount() == 0) ?
        Collections.<DomainMessage> emptyList() :
        new ArrayList<DomainMessage>();

    while (cursor.moveToNext()) {
      messages.add(DomainMessage.fromCursor(cursor, messageProcessor));
    }
    return messages;
  }

  public List<DomainMessage> rawList(int offset, int amount) {
    return rawListByTable("MESSAGES", offset, amount);
  }

  public List<DomainMessage> rawListArchive(int offset, int amount) {
    return rawListByTable("ARCHIVED_MESSAGES", offset, amount);
  }

  private List<DomainMessage> rawListByTable(String tablename, int offset, int amount) {
    SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
    sqBuilder.setTables(tablename);
    Cursor c = sqBuilder.query(sqLiteDatabase, DomainMessage.PROJECTION,
        null,
        null,
        null,
        null,
        null,
        offset + " , " + amount);
    try {
      return reverseMapping(c);
    } finally {
      c.close();
    }
  }

  private List<DomainMessage> reverseMapping(Cursor cursor) {
    List<DomainMessage> messages = (cursor.getCount() == 0) ?
        Collections.<DomainMessage> emptyList() :
        new ArrayList<DomainMessage>();

    while (cursor.moveToNext()) {
      messages.add(0, DomainMessage.fromCursor(cursor, messageProcessor));
    }
    return messages;
  }

  public void updateMessageContent(IDomainMessage domainMessage) {
    final ContentValues contentValues = new ContentValues();
    contentValues.put("MSG_CONTENT", messageProcessor.encode(domainMessage));
    final String whereClause = "MSG_ID" + " = ? ";
    final int updated = sqLiteDatabase.update("MESSAGES", contentValues, whereClause, new String[] { domainMessage.getMessageId() });

    if (updated <= 0) {
      sqLiteDatabase.update("ARCHIVED_MESSAGES", contentValues, whereClause, new String[] { domainMessage.getMessageId() });
    }
  }

  public boolean updateMessageCreateTime(final IDomainMessage domainMessage) {
    final ContentValues contentValues = new ContentValues();
    contentValues.put("MSG_CREATE_TIME", domainMessage.getCreateTime().getTime());
    final String updateClause = "MSG_ID" + " = ? ";
    return sqLiteDatabase.update("MESSAGES", contentValues, updateClause, new String[] { domainMessage.getMessageId() }) > 0;
  }

  public IFuture<Void> updateMessageReaded(final String messageId) {
    return this.executeWrite(db -> {
      ContentValues contentValues = new ContentValues();
      contentValues.put("MSG_READED_MARK", true);
      String where = "MSG_ID" + " =? ";
      db.update("MESSAGES", contentValues, where, new String[] { messageId });
    });
  }

  public void updateMessageReadedCount(String messageId, long readedCount) {
    final ContentValues contentValues = new ContentValues();
    contentValues.put("MSG_READ_COUNT", readedCount);
    final String updateClause = "MSG_ID" + " = ? ";
    sqLiteDatabase.update("MESSAGES", contentValues, updateClause, new String[] { messageId });
  }

  public void updateMessageSendStatus(String messageId, DomainMessage.SendState sendState) {
    final ContentValues contentValues = new ContentValues();
    contentValues.put("MSG_SEND_STATE", sendState.value);
    final String updateClause = "MSG_ID" + " = ? ";
    sqLiteDatabase.update("MESSAGES", contentValues, updateClause, new String[] { messageId });
  }

  public void updateMessageSendAcked(final String rowId, final long serverId, final long serverSendTime) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("MSG_SEND_STATE", DomainMessage.SendState.SUCCESS.value);
    contentValues.put("MSG_CREATE_TIME", serverSendTime);
    contentValues.put("MSG_SERVER_ID", serverId);
    contentValues.put("MSG_SERVER_ID_PSEUDO", 0);
    String where = "MSG_ID" + " =? ";
    sqLiteDatabase.update("MESSAGES", contentValues, where, new String[] { rowId });
  }

  enum Order {
    ASC, DESC
  }
}
