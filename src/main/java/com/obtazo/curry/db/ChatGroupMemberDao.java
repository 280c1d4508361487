/*
 * Stores chat group membership rows in the CHAT_GROUP_MEMBERS table and keeps an in-memory map
 * from each group topic to the friend ids currently marked active in it. Reads go through
 * listActiveMemberIdsByTopic, which fills the map lazily from the database. Every write path
 * either drops the topic's entry or patches it, so the next read reloads it. mergeAllMembers
 * brings a topic's rows in line with a server group DTO and then stores the new member list as the
 * cached value.
 */
package com.obtazo.curry.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.group.model.ChatGroupMember;
import com.obtazo.curry.model.group.ChatGroupDto;
import com.obtazo.curry.util.Pref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ChatGroupMemberDao {

	private final SQLiteDatabase sqLiteDatabase;

	private final Pref pref;

	/**
	 * Topic to list of active friend ids. An entry exists only after a read or merge, and any
	 * write for that topic removes or edits it.
	 */
	private final Map<String, List<String>> cachedTopicActiveMemberIds = new ConcurrentHashMap<String, List<String>>();

	public ChatGroupMemberDao(SQLiteDatabase sqLiteDatabase, Pref pref) {
		super();
		this.sqLiteDatabase = sqLiteDatabase;
		this.pref = pref;
	}

	/**
	 * 刪除這個群組的所有成員
	 * 
	 * @param chatGroup
	 */
	public void deleteAllByChatGroup(ChatGroup chatGroup) {
		sqLiteDatabase.delete("CHAT_GROUP_MEMBERS", "CGM_CHAT_GROUP_TOPIC = ? ",
		                      new String[] { chatGroup.getTopic() });

		evictCachedTopicMemberIds(chatGroup.getTopic());
	}

	/**
	 * 刪除群組成員
	 * 
	 * @param chatGroup
	 * @param friendId
	 */
	public void deleteByChatGroupAndAccount(ChatGroup chatGroup, String friendId) {
		sqLiteDatabase.delete("CHAT_GROUP_MEMBERS", "CGM_CHAT_GROUP_TOPIC = ? and CGM_FRIEND_ID = ? ", new String[] {
		        chatGroup.getTopic(), friendId });

		// Only this one id is taken out of the cached list, instead of dropping the whole topic
		// and forcing a reload.
		evictCachedTopicMemberId(chatGroup.getTopic(), friendId);
	}

	/**
	 * 更新群組成員快取
	 * 
	 * @param topic
	 * @param accountId
	 */
	public void evictCachedTopicMemberId(String topic, String accountId) {
		if (cachedTopicActiveMemberIds.containsKey(topic)) {
			List<String> accountIds = cachedTopicActiveMemberIds.get(topic);
			// Edits the cached list in place. If the last id is removed, the topic entry is
			// dropped, so an empty cached list is never left behind.
			accountIds.remove(accountId);
			if (accountIds.isEmpty()) {
				evictCachedTopicMemberIds(topic);
			} else {
				cachedTopicActiveMemberIds.put(topic, accountIds);
			}
		}
	}

	/**
	 * 刪除群組成員快取
	 * 
	 * @param topic
	 */
	public void evictCachedTopicMemberIds(String topic) {
		cachedTopicActiveMemberIds.remove(topic);
	}

	/**
	 * 新增群組成員
	 * 
	 * @param chatGroupMembers
	 */
	public void insertAll(List<ChatGroupMember> chatGroupMembers) {
		// A set, so each topic is evicted once after all inserts, even when many members share a
		// topic.
		Set<String> affectTopics = new HashSet<String>();
		for (ChatGroupMember chatGroupMember : chatGroupMembers) {
			ContentValues values = chatGroupMember.createContentValues();
			sqLiteDatabase.insert("CHAT_GROUP_MEMBERS", null, values);
			affectTopics.add(chatGroupMember.getTopic());
		}

		for (String topic : affectTopics) {
			evictCachedTopicMemberIds(topic);
		}
	}

	/**
	 * 取得該topic中目前活躍的成員id
	 * 
	 * @param chatGroupTopic
	 * @return
	 */
	public List<String> listActiveMemberIdsByTopic(String chatGroupTopic) {
		List<String> found = cachedTopicActiveMemberIds.get(chatGroupTopic);
		List<String> actives;
		// Callers get a copy in both branches, so changes they make to the returned list never
		// reach the cached list.
		if (found != null) {
			actives = new ArrayList<String>(found);
		} else {
			List<String> loaded = listActiveMemberIdsByTopicWithoutCache(chatGroupTopic);
			cachedTopicActiveMemberIds.put(chatGroupTopic, loaded);
			actives = new ArrayList<String>(loaded);
		}
		return actives;
	}

	@SuppressWarnings("deprecation")
	private List<String> listActiveMemberIdsByTopicWithoutCache(String chatGroupTopic) {
		SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
		List<String> memberIds = null;
		sqBuilder.setTables("CHAT_GROUP_MEMBERS");
		Cursor cursor = sqBuilder.query(sqLiteDatabase,
		                                new String[] { "CGM_FRIEND_ID" },
		                                "CGM_CHAT_GROUP_TOPIC = ?  and CGM_IS_ACTIVE > 0 ",
		                                new String[] { chatGroupTopic }, null, null, null, null);

		try {
			// An empty result returns the shared empty list, which the caller above then caches
			// for the topic.
			if (cursor.getCount() == 0) {
				return Collections.emptyList();
			}
			memberIds = new ArrayList<String>();
			while (cursor.moveToNext()) {
				// The cursor starts before the first row, so moveToNext visits every row in turn.
				memberIds.add(cursor.getString(cursor.getColumnIndex("CGM_FRIEND_ID")));
			}
			return memberIds;
		} finally {
			cursor.close();
		}

	}

	/**
	 * Order matters here. The active set is read straight from the database, bypassing the cache.
	 * Each DTO member is upserted as active, and each one is struck from that set. Ids still left
	 * are marked inactive. The cache is written last, because updateActive evicts it. Example:
	 * active rows [a, b] and DTO members [b, c] give a inactive, b and c active, and cached [b,
	 * c].
	 */
	void mergeAllMembers(ChatGroupDto groupDto) {
		List<String> existActives = listActiveMemberIdsByTopicWithoutCache(groupDto.getTopic());

		List<String> memberExcludeSelf = groupDto.resolveMemberUids(pref.getUid());

		for (String memberUid : memberExcludeSelf) {
			// The primary key is (topic, friend id), so CONFLICT_REPLACE overwrites an existing
			// row instead of adding a second one.
			sqLiteDatabase.insertWithOnConflict("CHAT_GROUP_MEMBERS", null,
			                                    ChatGroupMember.createContentValues(groupDto.getTopic(), memberUid, true),
			                                    SQLiteDatabase.CONFLICT_REPLACE);
			existActives.remove(memberUid);
		}

		for (String uid : existActives) {
			updateActive(groupDto.getTopic(), uid, false);
		}

		cachedTopicActiveMemberIds.put(groupDto.getTopic(), memberExcludeSelf);
	}

	public List<ChatGroupMember> rawList(int offset, int size) {
		SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
		sqBuilder.setTables("CHAT_GROUP_MEMBERS");
		// SQLite reads LIMIT "x , y" as skip x rows, then return at most y. For example, offset 20
		// and size 10 give rows 21 to 30.
		Cursor cursor = sqBuilder.query(sqLiteDatabase, ChatGroupMember.PROJECTION, null, null, null, null, null, offset
		        + " , " + size);
		try {
			return rawMapping(cursor);
		} finally {
			cursor.close();
		}
	}

	public List<ChatGroupMember> rawListByFriendId(String id) {
		SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
		sqBuilder.setTables("CHAT_GROUP_MEMBERS");
		Cursor cursor = sqBuilder.query(sqLiteDatabase, ChatGroupMember.PROJECTION, "CGM_FRIEND_ID = ? ",
		                                new String[] { id }, null, null, null, null);
		try {
			return rawMapping(cursor);
		} finally {
			cursor.close();
		}
	}

	private List<ChatGroupMember> rawMapping(Cursor cursor) {
		List<ChatGroupMember> members;
		if (cursor.getCount() == 0) {
			members = new ArrayList<ChatGroupMember>();
		} else {
			members = new ArrayList<ChatGroupMember>();
			while (cursor.moveToNext()) {
				members.add(ChatGroupMember.fromCursor(cursor));
			}
		}

		return members;
	}

	public void updateActive(String chatGroupTopic, String accountUid, boolean active) {
		ContentValues contentValues = ChatGroupMember.createContentValues(chatGroupTopic, accountUid, active);
		// Update first. If no row matched, the same values are inserted, so the call works whether
		// or not the member row exists yet.
		int updateCount = sqLiteDatabase.update("CHAT_GROUP_MEMBERS",
		                                        contentValues,
		                                        "CGM_CHAT_GROUP_TOPIC = ? and CGM_FRIEND_ID = ? ",
		                                        new String[] { chatGroupTopic, accountUid });

		if (updateCount == 0) {
			sqLiteDatabase.insert("CHAT_GROUP_MEMBERS", null, contentValues);
		}

		// Runs after both the update path and the insert path, so the next read reloads the topic
		// from the database.
		evictCachedTopicMemberIds(chatGroupTopic);
	}
}
