/*
 * Base for every chat message: defines the columns of the live and archived message tables and
 * maps rows to and from objects. fromCursor rebuilds a message by reading a MessageInfo from the
 * row, having a MessageProcessor decode the content column into the concrete subclass, and then
 * applying the stored read, send and board fields. createContentValues runs the reverse, encoding
 * the message through the same processor. Identity rests wholly on MessageInfo, which must be set
 * before most getters are used, and resend replaces it with a new time and pseudo server id.
 */
package com.obtazo.curry.message.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.endpoint.frame.Destination;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.share.ForwardActivity;
import com.obtazo.util.DesignContract;

import java.util.Date;

public abstract class DomainMessage implements IDomainMessage {
    /**
     * Both tables use the same column names, so one projection and one fromCursor serve live and
     * archived rows.
     */
    public static final String TABLE_NAME = "MESSAGES";
    public static final String ARCHIVED_TABLE_NAME = "ARCHIVED_MESSAGES";

    public static final String _ID = "MSG_ID";
    public static final String COLUMN_NAME_CHAT_GROUP_TOPIC = "MSG_CHAT_GROUP_TOPIC";
    public static final String COLUMN_NAME_SENDER_UID = "MSG_SENDER_UID";

    public static final String COLUMN_NAME_CONTENT = "MSG_CONTENT";
    public static final String COLUMN_NAME_CREATE_TIME = "MSG_CREATE_TIME";
    public static final String COLUMN_NAME_TYPE = "MSG_TYPE";
    public static final String COLUMN_NAME_READ_COUNT = "MSG_READ_COUNT";
    public static final String COLUMN_NAME_READED_MARK = "MSG_READED_MARK";
    public static final String COLUMN_NAME_SEND_STATE = "MSG_SEND_STATE";
    public static final String COLUMN_NAME_SERVER_ID = "MSG_SERVER_ID";
    public static final String COLUMN_NAME_SERVER_ID_PSEUDO = "MSG_SERVER_ID_PSEUDO";
    public static final String COLUMN_NAME_FORUM_BOARD_ID = "MSG_FORUM_BOARD_ID";

    /**
     * Every column fromCursor reads must be in the query's projection, or getColumnIndexOrThrow
     * throws.
     */
    public static final String[] PROJECTION = {_ID, COLUMN_NAME_CHAT_GROUP_TOPIC, COLUMN_NAME_CONTENT,
            COLUMN_NAME_CREATE_TIME, COLUMN_NAME_TYPE, COLUMN_NAME_SENDER_UID, COLUMN_NAME_READ_COUNT,
            COLUMN_NAME_READED_MARK, COLUMN_NAME_SEND_STATE, COLUMN_NAME_SERVER_ID, COLUMN_NAME_SERVER_ID_PSEUDO, COLUMN_NAME_FORUM_BOARD_ID};

    public static enum SendState {
        /**
         * The ints are what the send-state column stores; changing them breaks rows already saved.
         */
        SENDING(0), FAILED(2), SUCCESS(3);
        public final int value;

        private SendState(int value) {
            this.value = value;
        }

        /**
         * Any unknown stored value, such as 1, falls back to SUCCESS.
         */
        public static SendState fromValue(int value) {
            SendState result = SUCCESS;
            switch (value) {
                case 0:
                    result = SENDING;
                    break;
                case 2:
                    result = FAILED;
                    break;
                case 3:
                    result = SUCCESS;
                    break;
            }
            return result;
        }
    }

    private static final long serialVersionUID = -298679317684706827L;
    /**
     * Protected so subclasses can read it; equals and hashCode compare nothing else.
     */
    protected MessageInfo messageInfo;
    private SendState sendState;
    private boolean readMark;
    private int readCount;
    private String forumBoardId;

    /**
     * The processor picks and builds the concrete subclass from the content text; the row's read
     * count, read mark, send state and board id are applied afterwards, so the stored columns win
     * over anything decoded.
     */
    public static DomainMessage fromCursor(Cursor c, MessageProcessor processor) {
        long serverId = c.getLong(c.getColumnIndexOrThrow(COLUMN_NAME_SERVER_ID));
        // Any positive stored flag counts as pseudo; 0 means a real server id.
        boolean isPseudo = c.getInt(c.getColumnIndexOrThrow(COLUMN_NAME_SERVER_ID_PSEUDO)) > 0;

        MessageInfo messageInfo = new MessageInfo(c.getString(c.getColumnIndexOrThrow(_ID)),
                c.getString(c.getColumnIndexOrThrow(COLUMN_NAME_CHAT_GROUP_TOPIC)), new Date(
                c.getLong(c.getColumnIndexOrThrow(COLUMN_NAME_CREATE_TIME))), c.getString(c
                .getColumnIndexOrThrow(COLUMN_NAME_SENDER_UID)), new GeneratedServerId(isPseudo,
                serverId));

        String fileContent = c.getString(c.getColumnIndexOrThrow(COLUMN_NAME_CONTENT));
        DomainMessage msg = processor.decode(fileContent, messageInfo);
        msg.setReadCount(c.getInt(c.getColumnIndexOrThrow(COLUMN_NAME_READ_COUNT)));
        msg.setReadMark(c.getInt(c.getColumnIndexOrThrow(COLUMN_NAME_READED_MARK)) > 0);
        msg.setSendState(SendState.fromValue(c.getInt(c.getColumnIndexOrThrow(COLUMN_NAME_SEND_STATE))));
        msg.setForumBoardId(c.getString(c.getColumnIndexOrThrow(COLUMN_NAME_FORUM_BOARD_ID)));
        return msg;
    }

    @Override
    public String getForumBoardId() {
        return forumBoardId;
    }

    @Override
    public Destination createDestination() {
        // Addresses the message's chat group topic, with the second destination part left null.
        return new Destination(getChatGroupTopic(), null);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DomainMessage other = (DomainMessage) obj;
        if (messageInfo == null) {
            if (other.messageInfo != null)
                return false;
        } else if (!messageInfo.equals(other.messageInfo))
            return false;
        return true;
    }

    @Override
    public String getBackupMessage(Context context) {
        // Default export text is empty, so messages without an override produce a blank message
        // cell.
        return "";
    }

    /**
     * @return the chat group topic
     */
    @Override
    public String getChatGroupTopic() {
        // Fails early with a clear message when MessageInfo was never set, unlike getCreateTime
        // and getServerId below.
        DesignContract.preCondition(messageInfo != null, "must set MessageInfo before using domain message");
        return messageInfo.getChatGroupTopic();
    }

    @Override
    public Date getCreateTime() {
        return messageInfo.getCreateTime();
    }

    @Override
    public String getMessageId() {
        DesignContract.preCondition(messageInfo != null, "must set MessageInfo before using domain message");
        return messageInfo.getId();
    }

    String getMessageType() {
        // Stored in the type column, so renaming a subclass changes the value written for new
        // rows.
        return this.getClass().getSimpleName();
    }

    @Override
    public String getNotificationMsg(Context context, Object... values) {
        return "";
    }

    @Override
    public long getReadCount() {
        return readCount;
    }

    /**
     * @return if read count exceed the max count
     */
    public boolean isExceedMaxReadCount() {
        // A count of 10 is still within the limit; 11 or more exceeds it.
        return readCount > 10;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    @Override
    public GeneratedServerId getServerId() {
        return messageInfo.getServerId();
    }

    @Override
    public String getSenderId() {
        DesignContract.preCondition(messageInfo != null, "must set MessageInfo before using domain message");
        return messageInfo.getSenderId();
    }

    public SendState getSendState() {
        return sendState;
    }

    public void setSendState(final SendState sendState) {
        this.sendState = sendState;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only messageInfo, matching equals, so read or send state changes do not move a
        // message in hash sets.
        result = prime * result + ((messageInfo == null) ? 0 : messageInfo.hashCode());
        return result;
    }

    /**
     * Called by sender-side factories: a message the user writes starts as already read and in
     * SENDING state.
     */
    public void initial() {
        setReadMark(true);
        setSendState(SendState.SENDING);
    }

    @Override
    public boolean isPastableToBoard() {
        return false;
    }
    public boolean isReadMark() {
        return readMark;
    }

    public void setReadMark(boolean readMark) {
        this.readMark = readMark;
    }

    public boolean isSameChatGroup(ChatGroup chatGroup) {
        // Throws if messageInfo is null, since there is no precondition check here.
        return messageInfo.getChatGroupTopic().equals(chatGroup.getTopic());
    }

    @Override
    public boolean isSender(String uid) {
        return messageInfo.isSender(uid);
    }

    @Override
    public final boolean isSendFailed() {
        return sendState == SendState.FAILED;
    }

    @Override
    public final boolean isSendSuccess() {
        return sendState == SendState.SUCCESS;
    }

    @Override
    public boolean requirePush() {
        return true;
    }

    /**
     * renew the create time and pseudo server id, and set state as sending
     */
    public void resend(Date now) {
        // Keeps id, topic and sender but builds a new MessageInfo, so the pseudo server id and
        // create time change while the message id stays.
        messageInfo = new MessageInfo(getMessageId(), getChatGroupTopic(), now, getSenderId(),
                GeneratedServerId.nextPseudo());
        sendState = SendState.SENDING;
    }

    public void setMessageInfo(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    public void setForumBoardId(String forumBoardId) {
        this.forumBoardId = forumBoardId;
    }

    public ContentValues createContentValues(MessageProcessor processor) {
        DesignContract.preCondition(messageInfo != null, "must set MessageInfo before using domain message");
        // Starts from MessageInfo's columns and adds the rest; sendState must be set, since its
        // value is read directly.
        ContentValues values = messageInfo.createContentValues();
        // Content uses the same processor that fromCursor decodes with, so both directions must
        // use a matching processor.
        values.put(COLUMN_NAME_CONTENT, processor.encode(this));
        values.put(COLUMN_NAME_FORUM_BOARD_ID, forumBoardId);
        values.put(COLUMN_NAME_READ_COUNT, readCount);
        values.put(COLUMN_NAME_TYPE, getMessageType());
        values.put(COLUMN_NAME_READED_MARK, readMark);
        values.put(COLUMN_NAME_SEND_STATE, sendState.value);
        return values;
    }

    @Override
    public AccountAliasKey toSenderAliasKey() {
        // Aliases are keyed by sender plus forum board, so the same sender can have a different
        // alias per board.
        return new AccountAliasKey(getSenderId(), forumBoardId);
    }

    @Override
    public boolean isReportable(String myUid) {
        // Only messages from other users can be reported by default.
        return !(isSender(myUid));
    }

    /**
     * Forwards this message: opens ForwardActivity, which lets the user pick the chat groups to
     * copy it to. from is passed on as MSG_FROM. A media message whose files are no longer on
     * the device is not forwarded; a toast says so.
     */
    public void copy(Context context, String from) {
        // The check covers every local file of a media message; one missing file is enough to stop
        // forwarding.
        if (this instanceof IMediaMessage
                && !CurryManagers.curryFileService.isAllLocalKeyPathFileExist(((IMediaMessage) this).getAllLocalKeyPaths())) {
            Toast.makeText(context, R.string.media_not_download_or_deleted, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, ForwardActivity.class);
        // Only the message id and origin are passed in the intent, not the message itself.
        intent.putExtra("MSG_UID", getMessageId());
        intent.putExtra("MSG_FROM", from);
        context.startActivity(intent);
    }


}
