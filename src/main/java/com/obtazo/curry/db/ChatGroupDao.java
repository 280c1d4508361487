package com.obtazo.curry.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.model.group.ChatGroupDto;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.util.Pref;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access for CHAT_GROUPS rows, keyed by topic. Groups are read with their members: the stored
 * accounts of the topic's active member ids in CHAT_GROUP_MEMBERS. Writes and plain reads run on
 * the caller's thread; the methods returning a future read on BaseDao's read pool.
 */
public class ChatGroupDao extends BaseDao {

	/**
	 * Most recent activity first, the order the chat list shows.
	 */
	private static final String ORDER_BY_LAST_UPDATE = ChatGroup.COLUMN_NAME_LAST_UPDATE_TIME + " desc ";

	private final ChatGroupMemberDao chatGroupMemberDao;

	private final Pref pref;

	public ChatGroupDao(SQLiteDatabase sqLiteDatabase, ChatGroupMemberDao chatGroupMemberDao, Pref pref) {
		super(sqLiteDatabase);
		this.chatGroupMemberDao = chatGroupMemberDao;
		this.pref = pref;
	}

	/**
	 * Deletes the group row only; member rows are deleted through ChatGroupMemberDao.
	 */
	public void delete(ChatGroup chatGroup) {
		sqLiteDatabase.delete(ChatGroup.TABLE_NAME, ChatGroup._TOPIC + " = ? ", new String[] { chatGroup.getTopic() });
	}

	/**
	 * Returns null when no group has the topic.
	 */
	public ChatGroup findByTopic(String topic) {
		List<ChatGroup> found = list(ChatGroup._TOPIC + " = ? ", new String[] { topic });
		return found.isEmpty() ? null : found.get(0);
	}

	public IFuture<ChatGroup> findByTopicAsync(final String topic) {
		return executeQuery(db -> findByTopic(topic));
	}

	/**
	 * The one-to-one group that lists the account as a member, active or not. Returns null when
	 * there is none.
	 */
	public ChatGroup findOneToOneByAccount(Account account) {
		List<ChatGroup> found = withMembers(query(ChatGroup.TABLE_NAME + " join CHAT_GROUP_MEMBERS on " + ChatGroup._TOPIC + " = CGM_CHAT_GROUP_TOPIC",
		                                          ChatGroup.COLUMN_NAME_CHAT_GROUP_TYPE + " = ? and CGM_FRIEND_ID = ? ",
		                                          new String[] { ChatGroup.ChatGroupType.ONE_TO_ONE.name(), account.getId() }, "1"));
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Counts the groups that have at least one row in MESSAGES: first the multi-member groups, then
	 * the one-to-one groups.
	 */
	public Pair<Integer, Integer> getNumberOfChatGroupsWithMessages() {
		int groupCount = 0;
		int oneToOneCount = 0;
		Cursor cursor = sqLiteDatabase.rawQuery("select " + ChatGroup.COLUMN_NAME_CHAT_GROUP_TYPE + ", count(*) from " + ChatGroup.TABLE_NAME
		        + " where " + ChatGroup._TOPIC + " in (select MSG_CHAT_GROUP_TOPIC from MESSAGES) group by "
		        + ChatGroup.COLUMN_NAME_CHAT_GROUP_TYPE, null);
		try {
			while (cursor.moveToNext()) {
				if (ChatGroup.ChatGroupType.ONE_TO_ONE.name().equals(cursor.getString(0))) {
					oneToOneCount = cursor.getInt(1);
				} else {
					groupCount = cursor.getInt(1);
				}
			}
		} finally {
			cursor.close();
		}
		return new Pair<Integer, Integer>(groupCount, oneToOneCount);
	}

	/**
	 * Unread messages of every group except the given one, from the stored per-group counts.
	 */
	public IFuture<Long> getRemainUnreadCount(final String topic) {
		return executeQuery(db -> {
			SQLiteStatement statement = db.compileStatement("select ifnull(sum(" + ChatGroup.COLUMN_NAME_CHAT_GROUP_UNREAD_COUNT + "), 0) from "
			        + ChatGroup.TABLE_NAME + " where " + ChatGroup._TOPIC + " != ? ");
			try {
				statement.bindString(1, topic);
				return statement.simpleQueryForLong();
			} finally {
				statement.close();
			}
		});
	}

	/**
	 * Unread messages of all groups, from the stored per-group counts.
	 */
	public IFuture<Long> getTotalUnreadCount() {
		return executeQuery(db -> {
			SQLiteStatement statement = db.compileStatement("select ifnull(sum(" + ChatGroup.COLUMN_NAME_CHAT_GROUP_UNREAD_COUNT + "), 0) from "
			        + ChatGroup.TABLE_NAME);
			try {
				return statement.simpleQueryForLong();
			} finally {
				statement.close();
			}
		});
	}

	/**
	 * Inserts rows read by rawListAll, as when restoring a backup. Member rows are restored
	 * separately. The owner written is the stored owner, or the creator when there was none.
	 */
	public void insertAll(List<ChatGroup> chatGroups) {
		for (ChatGroup chatGroup : chatGroups) {
			ContentValues values = chatGroup.createContentValues();
			values.put(ChatGroup.COLUMN_NAME_OWNER, chatGroup.toOwnerAliasKey().getUid());
			values.put(ChatGroup.COLUMN_NAME_SELF_IN_MEMBER, chatGroup.isSelfInMember());
			sqLiteDatabase.insert(ChatGroup.TABLE_NAME, null, values);
		}
	}

	/**
	 * A group first saved here counts as created, and last updated, now.
	 */
	public ChatGroup insertOrUpdateChatGroupWithMembers(ChatGroupDto chatGroupDto) {
		return insertOrUpdateChatGroupWithMembers(chatGroupDto, System.currentTimeMillis());
	}

	/**
	 * Saves the server's copy of a group and syncs its members. An existing row takes the server's
	 * name, owner, board, icon and membership of the user, and keeps its local state (times, unread
	 * count, mute, background, draft, last action). A new row gets createTime as both its create
	 * and last update time.
	 * <p>
	 * The returned group lists every member of the DTO but the user. A member whose account is not
	 * stored yet is given as an account holding only its uid, so callers can tell which accounts
	 * to fetch.
	 */
	public ChatGroup insertOrUpdateChatGroupWithMembers(ChatGroupDto chatGroupDto, long createTime) {
		final String topic = chatGroupDto.getTopic();
		final List<String> memberUids = chatGroupDto.resolveMemberUids(pref.getUid());
		final ThumbnailUrl thumbnailUrl = chatGroupDto.getThumbnailUrl();

		ContentValues values = new ContentValues();
		values.put(ChatGroup.COLUMN_NAME_NAME, chatGroupDto.getName());
		values.put(ChatGroup.COLUMN_NAME_OWNER, chatGroupDto.getOwnerUid());
		values.put(ChatGroup.COLUMN_NAME_FORUM_BOARD_ID, chatGroupDto.getForumBoardId());
		// The user is a member when leaving the user out shortens the DTO's member list.
		values.put(ChatGroup.COLUMN_NAME_SELF_IN_MEMBER, memberUids.size() < chatGroupDto.getMemberSize());
		values.put(ChatGroup.COLUMN_NAME_THUMBNAIL_URL_ORIGINAL, thumbnailUrl == null ? null : thumbnailUrl.getOriginal());
		values.put(ChatGroup.COLUMN_NAME_THUMBNAIL_URL_MEDIUM, thumbnailUrl == null ? null : thumbnailUrl.getMedium());
		values.put(ChatGroup.COLUMN_NAME_THUMBNAIL_URL_SMALL, thumbnailUrl == null ? null : thumbnailUrl.getSmall());
		values.put(ChatGroup.COLUMN_NAME_THUMBNAIL_URL_SMALL2, thumbnailUrl == null ? null : thumbnailUrl.getSmall2());

		int updateCount = sqLiteDatabase.update(ChatGroup.TABLE_NAME, values, ChatGroup._TOPIC + " = ? ", new String[] { topic });
		if (updateCount == 0) {
			values.put(ChatGroup._TOPIC, topic);
			values.put(ChatGroup.COLUMN_NAME_CREATOR, chatGroupDto.getCreatorUid());
			values.put(ChatGroup.COLUMN_NAME_CREATE_TIME, createTime);
			values.put(ChatGroup.COLUMN_NAME_LAST_UPDATE_TIME, createTime);
			values.put(ChatGroup.COLUMN_NAME_CHAT_GROUP_TYPE,
			           (chatGroupDto.isOneToOne() ? ChatGroup.ChatGroupType.ONE_TO_ONE : ChatGroup.ChatGroupType.GROUP).name());
			values.put(ChatGroup.COLUMN_NAME_CHAT_GROUP_UNREAD_COUNT, 0);
			values.put(ChatGroup.COLUMN_NAME_CHAT_GROUP_MUTE, false);
			values.put(ChatGroup.COLUMN_NAME_LAST_ACTION, ChatGroup.ChatGroupLastActionType.TEXT.name());
			sqLiteDatabase.insert(ChatGroup.TABLE_NAME, null, values);
		}

		chatGroupMemberDao.mergeAllMembers(chatGroupDto);

		ChatGroup chatGroup = query(ChatGroup.TABLE_NAME, ChatGroup._TOPIC + " = ? ", new String[] { topic }, null).get(0);
		for (Account member : listAccounts(memberUids, true)) {
			chatGroup.addMember(member);
		}
		return chatGroup;
	}

	public List<ChatGroup> listAll() {
		return list(null, null);
	}

	public IFuture<List<ChatGroup>> listAllAsync() {
		return executeQuery(db -> listAll());
	}

	public List<ChatGroup> listByForumBoardId(String forumBoardId) {
		return list(ChatGroup.COLUMN_NAME_FORUM_BOARD_ID + " = ? ", new String[] { forumBoardId });
	}

	/**
	 * Topics without a stored group are left out.
	 */
	public IFuture<List<ChatGroup>> listByTopics(final List<String> topics) {
		return executeQuery(db -> {
			if (topics.isEmpty()) {
				return new ArrayList<ChatGroup>();
			}
			return list(ChatGroup._TOPIC + " in ( " + buildQuestions(topics.size()) + " ) ", topics.toArray(new String[0]));
		});
	}

	public IFuture<List<ChatGroup>> listMultiChatGroups() {
		return executeQuery(db -> list(ChatGroup.COLUMN_NAME_CHAT_GROUP_TYPE + " = ? ",
		                               new String[] { ChatGroup.ChatGroupType.GROUP.name() }));
	}

	/**
	 * One page of rows as stored, without members, for copying a database. The limit text is
	 * "offset , limit".
	 */
	public List<ChatGroup> rawListAll(int offset, int limit) {
		String sql = SQLiteQueryBuilder.buildQueryString(false, ChatGroup.TABLE_NAME, ChatGroup.PROJECTION, null, null, null,
				ORDER_BY_LAST_UPDATE, null) + " LIMIT ? OFFSET ?";
		return read(sqLiteDatabase.rawQuery(sql, new String[] { String.valueOf(limit), String.valueOf(offset) }));
	}

	public void updateBackground(ChatGroup chatGroup) {
		ContentValues values = new ContentValues();
		values.put(ChatGroup.COLUMN_NAME_CHAT_GROUP_BACKGROUND, chatGroup.getBackgroundFileName());
		update(chatGroup, values);
	}

	public void updateLastAction(ChatGroup chatGroup) {
		ContentValues values = new ContentValues();
		values.put(ChatGroup.COLUMN_NAME_LAST_ACTION, chatGroup.getLastActionState().name());
		update(chatGroup, values);
	}

	public void updateLastUpdateTime(ChatGroup chatGroup) {
		ContentValues values = new ContentValues();
		values.put(ChatGroup.COLUMN_NAME_LAST_UPDATE_TIME, chatGroup.getLastUpdateTime().getTime());
		update(chatGroup, values);
	}

	public void updateMute(ChatGroup chatGroup) {
		ContentValues values = new ContentValues();
		values.put(ChatGroup.COLUMN_NAME_CHAT_GROUP_MUTE, chatGroup.isMute());
		update(chatGroup, values);
	}

	public void updateName(ChatGroup chatGroup) {
		ContentValues values = new ContentValues();
		values.put(ChatGroup.COLUMN_NAME_NAME, chatGroup.getName());
		update(chatGroup, values);
	}

	public void updateUnfinishedMessage(ChatGroup chatGroup) {
		ContentValues values = new ContentValues();
		values.put(ChatGroup.COLUMN_NAME_UNFINISHED_MESSAGE, chatGroup.getUnfinishedMessage());
		update(chatGroup, values);
	}

	public void updateUnreadCount(ChatGroup chatGroup) {
		ContentValues values = new ContentValues();
		values.put(ChatGroup.COLUMN_NAME_CHAT_GROUP_UNREAD_COUNT, chatGroup.getUnreadCount());
		update(chatGroup, values);
	}

	private void update(ChatGroup chatGroup, ContentValues values) {
		sqLiteDatabase.update(ChatGroup.TABLE_NAME, values, ChatGroup._TOPIC + " = ? ", new String[] { chatGroup.getTopic() });
	}

	private List<ChatGroup> list(String selection, String[] selectionArgs) {
		return withMembers(query(ChatGroup.TABLE_NAME, selection, selectionArgs, null));
	}

	/**
	 * Rows only, newest update first; members are not loaded.
	 */
	private List<ChatGroup> query(String tables, String selection, String[] selectionArgs, String limit) {
		SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
		sqBuilder.setTables(tables);
		return read(sqBuilder.query(sqLiteDatabase, ChatGroup.PROJECTION, selection, selectionArgs, null, null, ORDER_BY_LAST_UPDATE, limit));
	}

	private static List<ChatGroup> read(Cursor cursor) {
		try {
			List<ChatGroup> chatGroups = new ArrayList<ChatGroup>();
			while (cursor.moveToNext()) {
				chatGroups.add(ChatGroup.fromCursor(cursor));
			}
			return chatGroups;
		} finally {
			cursor.close();
		}
	}

	private List<ChatGroup> withMembers(List<ChatGroup> chatGroups) {
		for (ChatGroup chatGroup : chatGroups) {
			for (Account member : listAccounts(chatGroupMemberDao.listActiveMemberIdsByTopic(chatGroup.getTopic()), false)) {
				chatGroup.addMember(member);
			}
		}
		return chatGroups;
	}

	/**
	 * Accounts in the order of the uids. A uid without a stored account is left out, or with
	 * keepUnknown given as an account holding only the uid.
	 */
	private List<Account> listAccounts(List<String> uids, boolean keepUnknown) {
		Map<String, Account> stored = new HashMap<String, Account>();
		if (!uids.isEmpty()) {
			SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
			sqBuilder.setTables(Account.TABLE_NAME);
			Cursor cursor = sqBuilder.query(sqLiteDatabase, Account.PROJECTION, Account._ID + " in ( " + buildQuestions(uids.size()) + " ) ",
			                                uids.toArray(new String[0]), null, null, null);
			try {
				while (cursor.moveToNext()) {
					Account account = Account.fromCursor(cursor);
					stored.put(account.getId(), account);
				}
			} finally {
				cursor.close();
			}
		}

		List<Account> accounts = new ArrayList<Account>();
		for (String uid : uids) {
			Account account = stored.get(uid);
			if (account != null) {
				accounts.add(account);
			} else if (keepUnknown) {
				accounts.add(new Account.Builder(uid, null, 0L, Account.FriendState.NONE, null, null).build());
			}
		}
		return accounts;
	}
}
