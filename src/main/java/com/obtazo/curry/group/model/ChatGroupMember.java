/*
 * Immutable record of one account's membership in a chat group, with the table and column names
 * used to store it. It converts to ContentValues for writes and is rebuilt from a Cursor row for
 * reads, with the active flag stored as an integer.
 */
package com.obtazo.curry.group.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class ChatGroupMember implements Serializable {

    public static final String TABLE_NAME = "CHAT_GROUP_MEMBERS";

    public static final String COLUMN_NAME_CHAT_GROUP_TOPIC = "CGM_CHAT_GROUP_TOPIC";

    public static final String COLUMN_NAME_FRIEND_ID = "CGM_FRIEND_ID";

    public static final String COLUMN_NAME_IS_ACTIVE = "CGM_IS_ACTIVE";

    public static String[] PROJECTION = new String[] { COLUMN_NAME_CHAT_GROUP_TOPIC, COLUMN_NAME_FRIEND_ID,
            COLUMN_NAME_IS_ACTIVE };

    private static final long serialVersionUID = 1690895180294047903L;

    private final String accountUid;

    private final String topic;

    private final boolean active;

    /**
     * Static form lets callers build a row from raw values without creating a member object first.
     */
    public static ContentValues createContentValues(String topic, String uid, boolean active) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_CHAT_GROUP_TOPIC, topic);
        contentValues.put(COLUMN_NAME_FRIEND_ID, uid);
        contentValues.put(COLUMN_NAME_IS_ACTIVE, active);
        return contentValues;
    }

    /**
     * The cursor must already sit on a row that contains all three columns; the active column is
     * read as an int, and any value above zero counts as active.
     */
    public static ChatGroupMember fromCursor(Cursor c) {
        return new ChatGroupMember(c.getString(c.getColumnIndex(COLUMN_NAME_CHAT_GROUP_TOPIC)),
                c.getString(c.getColumnIndex(COLUMN_NAME_FRIEND_ID)),
                c.getInt(c.getColumnIndex(COLUMN_NAME_IS_ACTIVE)) > 0);
    }

    /**
     * The uid parameter is stored as accountUid, which maps to the friend-id column.
     */
    public ChatGroupMember(String topic, String friendUid, boolean active) {
        this.topic = topic;
        this.accountUid = friendUid;
        this.active = active;
    }

    public ContentValues createContentValues() {
        return createContentValues(topic, accountUid, active);
    }

    public String getAccountUid() {
        return accountUid;
    }

    public String getTopic() {
        return topic;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        return "ChatGroupMember [topic=" + topic + ", accountUid=" + accountUid + ", active=" + active + "]";
    }

}
