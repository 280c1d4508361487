/*
 * Models one chat, either a group or a one-to-one chat, and maps it to and from a row of the
 * CHAT_GROUPS table. fromCursor builds an instance from a query row and fills in defaults for
 * blank or missing columns. createContentValues turns the instance back into column values.
 * Members are kept in memory through addMember and are not read or written by those two methods.
 * Whether the caller's own user belongs to the chat is kept as a separate flag, not in the list,
 * and identity rests on the topic alone.
 */
package com.obtazo.curry.group.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.message.model.MessageInfo;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.util.StringLean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class ChatGroup implements Serializable {

	private static final long serialVersionUID = 2916419659108440574L;

	final String topic;
	String name;
	final String creatorId;
	/**
	 * May be null or blank; resolveOwnerUid then falls back to creatorId.
	 */
	private final String ownerUid;
	String backgroundFileName;
	final Date createTime;
	Date lastUpdateTime;
	final ChatGroupType chatGroupType;
	int unreadCount;
	/**
	 * containsMember and getAllMemberAliasKeys check or add the caller's uid from this flag,
	 * separately from the members list.
	 */
	private final boolean selfInMember;
	boolean mute;
	MessageInfo lastMsg;

	private ChatGroupLastActionType lastActionState;
	String unfinishedMessage;

	/**
	 * Filled only through addMember; getMembers hands out a copy, while size checks and iterations
	 * inside this class use the list directly.
	 */
	private final List<Account> members;
	/**
	 * Cache for isNewFriend, where null means not yet computed.
	 */
	private Boolean newPal;
	private final String forumBoardId;
	private ThumbnailUrl thumbnailUrl;

	public static final String TABLE_NAME = "CHAT_GROUPS";
	public static final String _TOPIC = "CG_TOPIC";
	public static final String COLUMN_NAME_NAME = "CG_NAME";
	public static final String COLUMN_NAME_CREATOR = "CG_CREATOR";
	public static final String COLUMN_NAME_OWNER = "CG_OWNER";
	public static final String COLUMN_NAME_CREATE_TIME = "CG_CREATE_TIME";
	public static final String COLUMN_NAME_LAST_UPDATE_TIME = "CG_LAST_UPDATE_TIME";
	public static final String COLUMN_NAME_CHAT_GROUP_TYPE = "CG_CHAT_GROUP_TYPE";
	public static final String COLUMN_NAME_CHAT_GROUP_UNREAD_COUNT = "CG_CHAT_GROUP_UNREAD_COUNT";
	public static final String COLUMN_NAME_SELF_IN_MEMBER = "CG_SELF_IN_MEMBER";
	public static final String COLUMN_NAME_CHAT_GROUP_BACKGROUND = "CG_CHAT_GROUP_BACKGROUND";
	public static final String COLUMN_NAME_CHAT_GROUP_MUTE = "CG_CHAT_GROUP_MUTE";
	public static final String COLUMN_NAME_UNFINISHED_MESSAGE = "CG_UNFINISHED_MESSAGE";
	public static final String COLUMN_NAME_LAST_ACTION = "CG_LAST_ACTION";
	public static final String COLUMN_NAME_FORUM_BOARD_ID = "CG_FORUM_BOARD_ID";
	public static final String COLUMN_NAME_THUMBNAIL_URL_ORIGINAL = "CG_THUMBNAIL_URL_ORIGINAL";
	public static final String COLUMN_NAME_THUMBNAIL_URL_MEDIUM = "CG_THUMBNAIL_URL_MEDIUM";
	public static final String COLUMN_NAME_THUMBNAIL_URL_SMALL = "CG_THUMBNAIL_URL_SMALL";
	public static final String COLUMN_NAME_THUMBNAIL_URL_SMALL2 = "CG_THUMBNAIL_URL_SMALL2";
	public static final String COLUMN_NAME_HAS_RECENT_PICTURE = "CG_HAS_RECENT_PICTURE";

	/**
	 * fromCursor looks each column up by name, so this order does not matter to it;
	 * COLUMN_NAME_HAS_RECENT_PICTURE is not included.
	 */
	public static final String[] PROJECTION = new String[] { _TOPIC, COLUMN_NAME_NAME, COLUMN_NAME_CREATOR, COLUMN_NAME_OWNER,
			COLUMN_NAME_CREATE_TIME, COLUMN_NAME_LAST_UPDATE_TIME, COLUMN_NAME_CHAT_GROUP_TYPE, COLUMN_NAME_CHAT_GROUP_UNREAD_COUNT,
			COLUMN_NAME_CHAT_GROUP_BACKGROUND, COLUMN_NAME_CHAT_GROUP_MUTE, COLUMN_NAME_UNFINISHED_MESSAGE, COLUMN_NAME_LAST_ACTION,
			COLUMN_NAME_SELF_IN_MEMBER, COLUMN_NAME_FORUM_BOARD_ID, COLUMN_NAME_THUMBNAIL_URL_ORIGINAL, COLUMN_NAME_THUMBNAIL_URL_MEDIUM,
			COLUMN_NAME_THUMBNAIL_URL_SMALL, COLUMN_NAME_THUMBNAIL_URL_SMALL2 };

	public enum ChatGroupType {
		GROUP, ONE_TO_ONE
	}

	public enum ChatGroupLastActionType {
		TEXT, PAINT, VOICE
	}

	/**
	 * Reads the current row. Every column except owner and self-in-member must exist, or
	 * getColumnIndexOrThrow throws IllegalArgumentException. The group type must hold a
	 * ChatGroupType name, since valueOf throws on anything else.
	 */
	public static ChatGroup fromCursor(final Cursor cursor) {
		String backgroundFileName = cursor.getString(cursor.getColumnIndexOrThrow(ChatGroup.COLUMN_NAME_CHAT_GROUP_BACKGROUND));

		ChatGroupLastActionType lastActionState;
		String lastAction = cursor.getString(cursor.getColumnIndexOrThrow(ChatGroup.COLUMN_NAME_LAST_ACTION));
		// A blank or unrecognised last-action value falls back to TEXT, so both an empty string
		// and "VIDEO" give TEXT.
		try {
			if (StringUtils.isBlank(lastAction)) {
				lastActionState = ChatGroupLastActionType.TEXT;
			} else {
				lastActionState = ChatGroupLastActionType.valueOf(lastAction);
			}
		} catch (IllegalArgumentException e) {
			lastActionState = ChatGroupLastActionType.TEXT;
		}

		// the owner column may be absent from the cursor
		final String ownerUid;
		final int indx = cursor.getColumnIndex(ChatGroup.COLUMN_NAME_OWNER);
		if (indx != -1) {
			ownerUid = cursor.getString(indx);
		} else {
			ownerUid = null;
		}

		// A missing self-in-member column counts as 0, giving false; any nonzero stored value
		// gives true.
		final int selfIndx = cursor.getColumnIndex(ChatGroup.COLUMN_NAME_SELF_IN_MEMBER);
		final int anInt = selfIndx != -1 ? cursor.getInt(selfIndx) : 0;
		final boolean selfInMember = anInt != 0;

		// Arguments go in the order original, small, small2, medium, which differs from the column
		// order in PROJECTION.
		ThumbnailUrl thumbnailUrl = new ThumbnailUrl(cursor.getString(cursor.getColumnIndexOrThrow(ChatGroup.COLUMN_NAME_THUMBNAIL_URL_ORIGINAL)),
				cursor.getString(cursor.getColumnIndexOrThrow(ChatGroup.COLUMN_NAME_THUMBNAIL_URL_SMALL)),
				cursor.getString(cursor.getColumnIndexOrThrow(ChatGroup.COLUMN_NAME_THUMBNAIL_URL_SMALL2)),
				cursor.getString(cursor.getColumnIndexOrThrow(ChatGroup.COLUMN_NAME_THUMBNAIL_URL_MEDIUM)));

		String forumBoardId = cursor.getString(cursor.getColumnIndexOrThrow(ChatGroup.COLUMN_NAME_FORUM_BOARD_ID));

		// Times are stored as epoch milliseconds and wrapped back into Date objects.
		ChatGroup ret = new ChatGroup(cursor.getString(cursor.getColumnIndexOrThrow(ChatGroup._TOPIC)),
				cursor.getString(cursor.getColumnIndexOrThrow(ChatGroup.COLUMN_NAME_NAME)),
				cursor.getString(cursor.getColumnIndexOrThrow(ChatGroup.COLUMN_NAME_CREATOR)), ownerUid, new Date(cursor.getLong(cursor
						.getColumnIndexOrThrow(ChatGroup.COLUMN_NAME_CREATE_TIME))), new Date(cursor.getLong(cursor
						.getColumnIndexOrThrow(ChatGroup.COLUMN_NAME_LAST_UPDATE_TIME))), ChatGroup.ChatGroupType.valueOf(cursor
				.getString(cursor.getColumnIndexOrThrow(ChatGroup.COLUMN_NAME_CHAT_GROUP_TYPE))),
				cursor.getInt(cursor.getColumnIndexOrThrow(ChatGroup.COLUMN_NAME_CHAT_GROUP_UNREAD_COUNT)),
				cursor.getString(cursor.getColumnIndexOrThrow(ChatGroup.COLUMN_NAME_UNFINISHED_MESSAGE)), lastActionState, forumBoardId,
				thumbnailUrl, selfInMember);

		// The value is read as an int and only positive values mean muted; the constructor has
		// already set mute to false.
		ret.setMute(cursor.getInt(cursor.getColumnIndexOrThrow(ChatGroup.COLUMN_NAME_CHAT_GROUP_MUTE)) > 0);
		// A blank background leaves the field null instead of keeping the blank string.
		if (!StringLean.isBlank(backgroundFileName)) {
			ret.setBackgroundFileName(backgroundFileName);
		}

		return ret;
	}

	/**
	 * Each call produces a new random name of the form chat_group/<uuid>.jpg.
	 */
	public static RemoteKeyPath generateNewIconRemoteKeyPath() {
		return RemoteKeyPath.createDefaultRegionKeyPath(String.format("chat_group/%s.jpg", UUID.randomUUID()));
	}

	/**
	 * lastMessageCreateTime becomes lastUpdateTime. mute starts false and members starts empty,
	 * while background, last message and the new-friend cache start null.
	 */
	public ChatGroup(final String topic, final String name, final String creator, final String ownerUid, final Date createTime, Date lastMessageCreateTime,
			ChatGroupType chatGroupType, int unreadCount, String unfinishedMessage, ChatGroupLastActionType lastActionState, String forumBoardId,
			final ThumbnailUrl thumbnailUrl, final boolean selfInMember) {
		this.topic = topic;
		this.name = name;
		this.creatorId = creator;
		this.ownerUid = ownerUid;
		this.createTime = createTime;
		this.lastUpdateTime = lastMessageCreateTime;
		this.chatGroupType = chatGroupType;
		this.unreadCount = unreadCount;
		this.unfinishedMessage = unfinishedMessage;
		this.lastActionState = lastActionState;
		this.forumBoardId = forumBoardId;
		this.thumbnailUrl = thumbnailUrl;
		this.selfInMember = selfInMember;
		this.mute = false;
		this.members = new ArrayList<Account>();
	}

	/**
	 * There is no duplicate check, so adding the same account twice stores it twice and counts it
	 * twice toward isFull.
	 */
	public void addMember(Account account) {
		members.add(account);
	}

	/**
	 * selfUid must be non-null whenever selfInMember is true. The own uid matches through the
	 * flag; any other uid is matched by id against the members list.
	 */
	public boolean containsMember(String uid, String selfUid) {
		if (selfInMember && selfUid.equals(uid)) {
			return true;
		}

		for (Account account : getMembers()) {
			if (account.getId().equals(uid)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Create time, last update time, group type, last action and thumbnail URL must be non-null,
	 * or their dereferences throw NullPointerException. Owner, self-in-member and members are not
	 * written.
	 */
	public ContentValues createContentValues() {
		final ContentValues values = new ContentValues();
		values.put(_TOPIC, getTopic());
		values.put(COLUMN_NAME_NAME, getName());
		values.put(COLUMN_NAME_CREATOR, getCreatorId());
		values.put(COLUMN_NAME_CREATE_TIME, getCreateTime().getTime());
		values.put(COLUMN_NAME_LAST_UPDATE_TIME, getLastUpdateTime().getTime());
		values.put(COLUMN_NAME_CHAT_GROUP_TYPE, getChatGroupType().name());
		values.put(COLUMN_NAME_CHAT_GROUP_UNREAD_COUNT, unreadCount);
		values.put(COLUMN_NAME_CHAT_GROUP_BACKGROUND, backgroundFileName);
		// Stored as a boolean here, while fromCursor reads it back as an int.
		values.put(COLUMN_NAME_CHAT_GROUP_MUTE, mute);
		values.put(COLUMN_NAME_UNFINISHED_MESSAGE, getUnfinishedMessage());
		values.put(COLUMN_NAME_LAST_ACTION, getLastActionState().name());
		values.put(COLUMN_NAME_FORUM_BOARD_ID, forumBoardId);
		values.put(COLUMN_NAME_THUMBNAIL_URL_ORIGINAL, thumbnailUrl.getOriginal());
		values.put(COLUMN_NAME_THUMBNAIL_URL_MEDIUM, thumbnailUrl.getMedium());
		values.put(COLUMN_NAME_THUMBNAIL_URL_SMALL, thumbnailUrl.getSmall());
		values.put(COLUMN_NAME_THUMBNAIL_URL_SMALL2, thumbnailUrl.getSmall2());

		return values;
	}

	/**
	 * Two groups are equal when their topics are equal, with two null topics counting as equal;
	 * every other field is ignored.
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		} else if (object == null) {
			return false;
		} else if (!(object instanceof ChatGroup)) {
			return false;
		}
		ChatGroup other = (ChatGroup) object;
		if (topic == null) {
			if (other.topic != null) {
				return false;
			}
		} else if (!topic.equals(other.topic)) {
			return false;
		}
		return true;
	}

	public String getForumBoardId() {
		return forumBoardId;
	}

	public String getBackgroundFileName() {
		return backgroundFileName;
	}

	public void setBackgroundFileName(String backgroundFileName) {
		this.backgroundFileName = backgroundFileName;
	}

	public ChatGroupType getChatGroupType() {
		return chatGroupType;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public ChatGroupLastActionType getLastActionState() {
		return lastActionState;
	}

	public void setLastActionState(ChatGroupLastActionType lastActionState) {
		this.lastActionState = lastActionState;
	}

	public MessageInfo getLastMsg() {
		return lastMsg;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date messageCreateTime) {
		this.lastUpdateTime = messageCreateTime;
	}

	/**
	 * Changes to the returned copy do not alter the group; use addMember to add.
	 */
	public List<Account> getMembers() {
		return new ArrayList<Account>(members);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * For one-to-one chats the title is the first member's screen name, or "?" with no members.
	 * Otherwise it is the stored name, which may be null.
	 */
	public String getTitle() {
		if (ChatGroupType.ONE_TO_ONE == chatGroupType) {
			return members.size() == 0 ? "?" : members.get(0).getScreenName();
		} else {
			return name;
		}
	}

	public String getTopic() {
		return topic;
	}

	public final String getUnfinishedMessage() {
		return unfinishedMessage;
	}

	public final void setUnfinishedMessage(String unfinishedMessage) {
		this.unfinishedMessage = unfinishedMessage;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	@Override
	public int hashCode() {
		// Hashes only the topic, to match equals; a null topic gives 31.
		return 31 + ((topic == null) ? 0 : topic.hashCode());
	}

	/**
	 * Returns true when at least one member is a broadcaster; with no members it returns false.
	 */
	public boolean isBroadcastChannel() {
		for (Account account : members) {
			if (account.isBroadcaster()) {
				return true;
			}
		}
		return false;
	}

	public boolean isEmpty() {
		// Counts only the members list, so the own user tracked by selfInMember does not make the
		// group non-empty.
		return members.size() == 0;
	}

	public boolean isFull() {
		// Full once the list holds 199 or more accounts; the own user tracked by selfInMember is
		// not counted.
		return (members.size() >= 199);
	}

	public boolean isMute() {
		return mute;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}

	public boolean isOneToOne() {
		return chatGroupType == ChatGroupType.ONE_TO_ONE;
	}

	/**
	 * Computed on the first call and cached, so an instance keeps its first answer even after the
	 * window passes. 259200000 ms is 3 × 24 × 3600 × 1000.
	 */
	public boolean isNewFriend() {
		if (newPal == null) {
			// created within the last three days
			newPal = getCreateTime().getTime() > (System.currentTimeMillis() - 259200000L);
		}
		return newPal;
	}

	/**
	 * Ids come in list order with duplicates kept; the own uid is not added even when selfInMember
	 * is true.
	 */
	List<String> listMemberUids() {
		List<String> memberUids = new ArrayList<String>();
		for (Account account : members) {
			memberUids.add(account.getId());
		}
		return memberUids;
	}

	private String resolveOwnerUid() {
		// A null, empty or whitespace-only owner falls back to the creator id.
		return !StringUtils.isBlank(ownerUid) ? ownerUid : getCreatorId();
	}

	public AccountAliasKey toOwnerAliasKey() {
		// Pairs the resolved owner with this group's forum board id.
		return new AccountAliasKey(resolveOwnerUid(), forumBoardId);
	}

	public boolean isOwnerUid(final String uid) {
		// Throws NullPointerException when the owner is blank and creatorId is null.
		return resolveOwnerUid().equals(uid);
	}

	@Override
	public String toString() {
		// Lists every field except forumBoardId; newPal shows null until isNewFriend has run.
		return "ChatGroup{" + "topic='" + topic + '\'' + ", name='" + name + '\'' + ", creatorId='" + creatorId + '\'' + ", ownerUid='" +
				ownerUid + '\'' + ", backgroundFileName='" + backgroundFileName + '\'' + ", createTime=" + createTime + ", lastUpdateTime=" +
				lastUpdateTime + ", chatGroupType=" + chatGroupType + ", unreadCount=" + unreadCount + ", selfInMember=" +
				selfInMember + ", mute=" + mute + ", lastMsg=" + lastMsg + ", lastActionState=" + lastActionState + ", unfinishedMessage='" +
				unfinishedMessage + '\'' + ", members=" + members + ", newPal=" + newPal + ", thumbnailUrl=" + thumbnailUrl +
				'}';
	}

	public ThumbnailUrl getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(final ThumbnailUrl thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	/**
	 * Makes one key per members entry, plus one for selfUid when selfInMember is true, all with
	 * this group's forum board id. For example, two members with the flag set give three keys.
	 */
	public List<AccountAliasKey> getAllMemberAliasKeys(final String selfUid) {
		final List<AccountAliasKey> ret = new ArrayList<AccountAliasKey>();
		for (Account member : members) {
			ret.add(new AccountAliasKey(member.getId(), forumBoardId));
		}
		if (isSelfInMember()) {
			ret.add(new AccountAliasKey(selfUid, forumBoardId));
		}
		return ret;
	}

	public boolean isSelfInMember() {
		return selfInMember;
	}
}
