/*
 * Maps a friend account between rows of the ACCOUNTS table and memory. fromCursor reads every
 * PROJECTION column into a Builder, and createContentValues writes the fields back as a
 * ContentValues map. Server data enters through Builder(AccountDto, FriendState) or through sync,
 * which refreshes profile fields in place. updateFriendState applies FriendState transitions and
 * remembers the state held before a block. Identity is the uid alone, so mutable fields can change
 * without moving an instance inside a hash set.
 */
package com.obtazo.curry.friend.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.model.account.AccountThumbnail;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.util.StringLean;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.UUID;

public class Account implements Serializable {

	/**
	 * Fixed value: changing it makes previously serialized Account instances fail to deserialize.
	 */
	private static final long serialVersionUID = 8701426462263092179L;

	public static final String _ID = "AC_UID";

	public static final String TABLE_NAME = "ACCOUNTS";
	
	public static final String COLUMN_NAME_CURRYGAID = "AC_CURRYGAID";
	
	public static final String COLUMN_NAME_CONTACT_LOOKUP_KEY = "AC_CONTACT_LOOKUP_KEY";
	
	public static final String COLUMN_NAME_DISPLAY_NAME = "AC_DISPLAY_NAME";
	
	public static final String COLUMN_NAME_NICKNAME_FROM_CONTACT = "AC_NICKNAME_FROM_CONTACT";
	
	public static final String COLUMN_NAME_NAME = "AC_NAME"; //同期時に変わる可能性がある
	public static final String COLUMN_NAME_PHOTO_ID = "AC_PHOTO_ID";
	public static final String COLUMN_NAME_FBUID = "AC_FBUID"; 
	

	public static final String COLUMN_NAME_USER_NAME = "AC_USER_NAME";
	public static final String COLUMN_NAME_LAST_UPDATE_TIME = "AC_LAST_UPDATE_TIME";
	public static final String COLUMN_NAME_LAST_SYNC_TIME = "AC_LAST_SYNC_TIME";
	public static final String COLUMN_NAME_ICON_EXISTS = "AC_ICON_EXISTS";
	public static final String COLUMN_NAME_IS_BROADCASTER = "AC_IS_BROADCASTER";
	public static final String COLUMN_NAME_DESCRIPTION = "AC_DESCRIPTION";
	
	/* block */
	public static final String COLUMN_NAME_FRIEND_STATE = "AC_FRIEND_STATE";
	/**
	 * Stores the blocked flag, but isBlocked() does not read it and derives blocking from
	 * friendState instead.
	 */
	public static final String COLUMN_NAME_BLOCKED = "AC_COLUMN_NAME_BLOCKED";
	/**
	 * Holds the FriendState name saved when an account is blocked; NULL when none was saved, and
	 * fromCursor then leaves the field null.
	 */
	public static final String COLUMN_NAME_BEFORE_BLOCK_FRIEND_STATE = "AC_BEFORE_BLOCK_FRIEND_STATE";

	/**
	 * Same millisecond clock as System.currentTimeMillis(), which isNewFriend subtracts it from.
	 */
	public static final String COLUMN_NAME_BECOME_FRIEND_TIME = "AC_BECOME_FRIEND_TIME"; 

	public static final String COLUMN_NAME_THUMBNAIL_URL_ORIGINAL = "AC_THUMBNAIL_URL_ORIGINAL";
	public static final String COLUMN_NAME_THUMBNAIL_URL_MEDIUM = "AC_THUMBNAIL_URL_MEDIUM";
	public static final String COLUMN_NAME_THUMBNAIL_URL_SMALL = "AC_THUMBNAIL_URL_SMALL";
	public static final String COLUMN_NAME_THUMBNAIL_URL_SMALL2 = "AC_THUMBNAIL_URL_SMALL2";

	public static final int MIN_PASSWORD_LENGTH = 6;
	/**
	 * Contains exactly the columns fromCursor reads; a cursor missing any of them makes
	 * getColumnIndexOrThrow throw IllegalArgumentException.
	 */
	public static final String[] PROJECTION = { 
		_ID,	COLUMN_NAME_NAME, COLUMN_NAME_PHOTO_ID,
		COLUMN_NAME_FRIEND_STATE, COLUMN_NAME_DESCRIPTION,
		COLUMN_NAME_ICON_EXISTS, COLUMN_NAME_IS_BROADCASTER,
		COLUMN_NAME_USER_NAME, COLUMN_NAME_LAST_UPDATE_TIME,
		COLUMN_NAME_BLOCKED, COLUMN_NAME_NICKNAME_FROM_CONTACT,
		COLUMN_NAME_BEFORE_BLOCK_FRIEND_STATE, 
		COLUMN_NAME_LAST_SYNC_TIME,
		COLUMN_NAME_BECOME_FRIEND_TIME, COLUMN_NAME_FBUID, COLUMN_NAME_DISPLAY_NAME,
		COLUMN_NAME_CURRYGAID, 
		COLUMN_NAME_THUMBNAIL_URL_ORIGINAL, COLUMN_NAME_THUMBNAIL_URL_MEDIUM,
		COLUMN_NAME_THUMBNAIL_URL_SMALL, COLUMN_NAME_THUMBNAIL_URL_SMALL2
		};
	

	/**
	 * Reads the cursor's current row, so the caller positions the cursor first. Flag columns count
	 * as true for any integer above zero, and unknown or null friend-state names become NONE
	 * through valueOfWithFallback.
	 */
	public static Account fromCursor(Cursor cursor) {
		ThumbnailUrl thumbnailUrl = new ThumbnailUrl(cursor
				.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_THUMBNAIL_URL_ORIGINAL)), 
				cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_THUMBNAIL_URL_SMALL)), 
				cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_THUMBNAIL_URL_SMALL2)),
				cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_THUMBNAIL_URL_MEDIUM)));
		
		Account.Builder builder = new Account.Builder(cursor.getString(cursor
					.getColumnIndexOrThrow(Account._ID)),
				cursor.getString(cursor.getColumnIndexOrThrow(Account.COLUMN_NAME_NAME)),
				cursor.getLong(cursor.getColumnIndexOrThrow(Account.COLUMN_NAME_LAST_UPDATE_TIME)),
				FriendState.valueOfWithFallback(cursor.getString(cursor
						.getColumnIndexOrThrow(Account.COLUMN_NAME_FRIEND_STATE))),
				cursor.getString(cursor.getColumnIndexOrThrow(Account.COLUMN_NAME_USER_NAME)),
				thumbnailUrl)
				.iconExists(cursor.getInt(cursor.getColumnIndexOrThrow(Account.COLUMN_NAME_ICON_EXISTS)) > 0)
				.isBroadcaster(cursor.getInt(cursor.getColumnIndexOrThrow(Account.COLUMN_NAME_IS_BROADCASTER)) > 0)
				.description(cursor.getString(cursor.getColumnIndexOrThrow(Account.COLUMN_NAME_DESCRIPTION)))
				.photoId(cursor.getLong(cursor.getColumnIndexOrThrow(Account.COLUMN_NAME_PHOTO_ID)))
				.blocked(cursor.getInt(cursor.getColumnIndexOrThrow(Account.COLUMN_NAME_BLOCKED)) > 0)
				.nicknameFromContact(cursor.getString(cursor.getColumnIndexOrThrow(Account.COLUMN_NAME_NICKNAME_FROM_CONTACT)))
				.lastSyncTime(cursor.getLong(cursor.getColumnIndexOrThrow(Account.COLUMN_NAME_LAST_SYNC_TIME)))
				.becomeFriendTime(cursor.getLong(cursor.getColumnIndexOrThrow(Account.COLUMN_NAME_BECOME_FRIEND_TIME)))
				.displayName(cursor.getString(cursor.getColumnIndexOrThrow(Account.COLUMN_NAME_DISPLAY_NAME)))
				;

		// A NULL column leaves beforeBlockFriendState null, which resolveBeforeBlockFriendState
		// reports as NONE; a non-null unknown name is already turned into NONE here.
		String beforeBlockFriendState = cursor.getString(cursor.getColumnIndexOrThrow(Account.COLUMN_NAME_BEFORE_BLOCK_FRIEND_STATE));
			
		if (beforeBlockFriendState != null) {
			builder.beforeBlockFriendState(FriendState.valueOfWithFallback(beforeBlockFriendState));
		}
								
		String fbuid = cursor.getString(cursor.getColumnIndexOrThrow(Account.COLUMN_NAME_FBUID));
		
		if (fbuid != null) {
			builder.fbuid(fbuid);
		}
		
		String currygaId = cursor.getString(cursor.getColumnIndexOrThrow(Account.COLUMN_NAME_CURRYGAID));
		
		if (currygaId != null) {
			builder.currygaId(currygaId);
		}
		return builder.build();
	}
	
	/**
	 * Constants are stored as text via name() and read back with valueOfWithFallback, so renaming
	 * one makes existing rows load as NONE.
	 */
	public static enum FriendState { 
		NONE, WAIT_ACCEPT, WAIT_CONFIRM, FRIEND, BLOCK;
		
		/**
		 * Builds a new EnumSet on each call, so callers may modify it. NONE yields {FRIEND,
		 * WAIT_ACCEPT, WAIT_CONFIRM}, WAIT_ACCEPT and WAIT_CONFIRM yield {FRIEND}, and FRIEND and
		 * BLOCK yield an empty set.
		 */
		public EnumSet<FriendState> getNotAllowedFrom() {
			switch (this) {
			case NONE:
				return EnumSet.of(FriendState.FRIEND, FriendState.WAIT_ACCEPT, FriendState.WAIT_CONFIRM);
			case WAIT_ACCEPT:
				return EnumSet.of(FriendState.FRIEND);
			case WAIT_CONFIRM:
				return EnumSet.of(FriendState.FRIEND);
			case FRIEND:
				return EnumSet.noneOf(FriendState.class);
			case BLOCK:
				return EnumSet.noneOf(FriendState.class);
			// Reached only if a constant is added without a case above.
			default:
				throw new IllegalStateException("no such state");
			}
		}

		/**
		 * Does not throw: valueOf rejects null with NullPointerException and unknown names with
		 * IllegalArgumentException, and both end in NONE. Matching is case-sensitive, so "FRIEND"
		 * gives FRIEND but "friend" gives NONE.
		 */
		public static FriendState valueOfWithFallback(String name) {
			try {
				return FriendState.valueOf(name);
			} catch (Exception e) {
				return NONE;
			}
		}
	};

	/**
	 * A random UUID in the path, e.g. account_cover/<userId>/<uuid>.jpg, gives repeated calls for
	 * the same user distinct keys; the icon key below uses the same scheme.
	 */
	public static RemoteKeyPath generateNewCoverRemoteKeyPath(String userId) {
		return RemoteKeyPath.createDefaultRegionKeyPath(String.format(
				"account_cover/%s/%s.jpg", userId, UUID.randomUUID()));
	}

	public static RemoteKeyPath generateNewIconRemoteKeyPath(String userId) {
		return RemoteKeyPath.createDefaultRegionKeyPath(String.format(
				"account_icon/%s/%s.jpg", userId, UUID.randomUUID()));
	}

	/**
	 * Final fields are fixed by the Builder; every other field is changed later by sync,
	 * updateFriendState or a setter.
	 */
	private final String uid;
	/**
	 * Boxed so it may be null, in which case createContentValues writes a NULL photo id.
	 */
	private final Long photoId; 
	private final String nicknameFromContact;
	private final boolean blocked;
	private final String lookupKey;

	private String currygaId;
	private final String fbuid; 
	private FriendState beforeBlockFriendState;
	private FriendState friendState;
	
	private String name;
	private String username;
	private long lastUpdateTime;
	private boolean iconExists;
	private boolean isBroadcaster;
	private final String description;
	private long lastSyncTime;

	private long becomeFriendTime;
	private String displayName;
	
	private ThumbnailUrl thumbnailUrl;


	/**
	 * Reads only from the account argument, not from this instance, and writes fewer columns than
	 * createContentValues. The become-friend time is always 0, so after the row is read back
	 * isNewFriend is false, since now minus 0 far exceeds three days. friendState and
	 * beforeBlockFriendState must be non-null because name() is called on both.
	 */
	public ContentValues createContentValuesForContacts(Account account) {
		ContentValues cv = new ContentValues();

		cv.put(COLUMN_NAME_NAME, account.getName());
		cv.put(_ID, account.getId());
		cv.put(COLUMN_NAME_USER_NAME, account.getUsername());
		cv.put(COLUMN_NAME_LAST_UPDATE_TIME, account.getLastUpdateTime());
		cv.put(COLUMN_NAME_ICON_EXISTS, account.isIconExists());
		cv.put(COLUMN_NAME_IS_BROADCASTER, account.isBroadcaster());
		cv.put(COLUMN_NAME_FRIEND_STATE, account.getFriendState().name());
		cv.put(COLUMN_NAME_BEFORE_BLOCK_FRIEND_STATE, account.getBeforeBlockFriendState().name());
		cv.put(COLUMN_NAME_LAST_SYNC_TIME, account.getLastSyncTime());

		cv.put(COLUMN_NAME_BECOME_FRIEND_TIME, 0);
		
		return cv;
	}

	/**
	 * friendState and thumbnailUrl must be non-null here, since name() and the thumbnail getters
	 * are called on them.
	 */
	public ContentValues createContentValues() {
		ContentValues cv = new ContentValues();

		cv.put(COLUMN_NAME_NAME, name);
		cv.put(COLUMN_NAME_PHOTO_ID, photoId);
		cv.put(_ID, getId());
		cv.put(COLUMN_NAME_USER_NAME, username);
		cv.put(COLUMN_NAME_LAST_UPDATE_TIME, lastUpdateTime);
		cv.put(COLUMN_NAME_ICON_EXISTS, iconExists);
		cv.put(COLUMN_NAME_IS_BROADCASTER, isBroadcaster);
		cv.put(COLUMN_NAME_BLOCKED, blocked);
		cv.put(COLUMN_NAME_FRIEND_STATE, friendState.name());
		cv.put(COLUMN_NAME_NICKNAME_FROM_CONTACT, nicknameFromContact);
		cv.put(COLUMN_NAME_LAST_SYNC_TIME, lastSyncTime);
		cv.put(COLUMN_NAME_BECOME_FRIEND_TIME, becomeFriendTime);
		cv.put(COLUMN_NAME_CONTACT_LOOKUP_KEY, lookupKey);
		cv.put(COLUMN_NAME_DISPLAY_NAME, displayName);
		cv.put(COLUMN_NAME_THUMBNAIL_URL_ORIGINAL, thumbnailUrl.getOriginal());
		cv.put(COLUMN_NAME_THUMBNAIL_URL_MEDIUM, thumbnailUrl.getMedium());
		cv.put(COLUMN_NAME_THUMBNAIL_URL_SMALL, thumbnailUrl.getSmall());
		cv.put(COLUMN_NAME_THUMBNAIL_URL_SMALL2, thumbnailUrl.getSmall2());
		
		// These optional columns are left out rather than written as NULL, so an update with this
		// map keeps what the row already holds for them.
		if (beforeBlockFriendState != null) {
			cv.put(COLUMN_NAME_BEFORE_BLOCK_FRIEND_STATE, beforeBlockFriendState.name());
		}
		if (fbuid != null) {
			cv.put(COLUMN_NAME_FBUID, fbuid);
		}
		if (currygaId != null) {
			cv.put(COLUMN_NAME_CURRYGAID, currygaId);
		}
		return cv;
	}

	/**
	 * Only uid decides equality, two null uids matching, as in hashCode; accounts with one uid but
	 * different states or names are equal. The getClass check keeps subclass instances unequal to
	 * an Account.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Account other = (Account) obj;
		if (uid == null) {
			if (other.uid != null)
				return false;
		} else if (!uid.equals(other.uid))
			return false;
		return true;
	}

	/**
	 * Copies each builder field, so later builder changes do not reach this Account, though object
	 * references such as the ThumbnailUrl are shared.
	 */
	public Account(Builder builder) {
		this.uid = builder.uid;
		this.name = builder.name;
		this.photoId = builder.photoId;
		this.description = builder.description;
		this.username = builder.username;
		this.lastUpdateTime = builder.lastUpdateTime;
		this.iconExists = builder.iconExists;
		this.isBroadcaster = builder.isBroadcaster;
		this.blocked = builder.blocked;
		this.nicknameFromContact = builder.nicknameFromContact;
		this.beforeBlockFriendState = builder.beforeBlockFriendState;
		this.friendState = builder.friendState;
		this.lastSyncTime = builder.lastSyncTime;
		this.becomeFriendTime = builder.becomeFriendTime;
		this.fbuid =  builder.fbuid;
		this.lookupKey = builder.lookupKey;
		this.displayName = builder.displayName;
		this.currygaId = builder.currygaId;
		this.thumbnailUrl = builder.thumbnailUrl;
	}

	public long getBecomeFriendTime() {
		return becomeFriendTime;
	}

	public void setBecomeFriendTime(long becomeFriendTime) {
		this.becomeFriendTime = becomeFriendTime;
	}

	/**
	 * Never returns null: an account with no saved state reports NONE, whereas
	 * getBeforeBlockFriendState returns null.
	 */
	public FriendState resolveBeforeBlockFriendState() {
		if (beforeBlockFriendState == null) {
			return FriendState.NONE;//return NONE to avoid null
		} else {
			return beforeBlockFriendState;
		}
	}
	
	public FriendState getBeforeBlockFriendState() {
		return beforeBlockFriendState;
	}

	public String getDescription() {
		return description;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getFbuid() {
		return fbuid;
	}
	
	public String getCurrygaId() {
		return currygaId;
	}

	public FriendState getFriendState() {
		return this.friendState;
	}

	public String getId() {
		return uid;
	}

	public long getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(long lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	@Deprecated
	public String getName() {
		return name;
	}

	public String getNicknameFromContact() {
		return nicknameFromContact;
	}

	public Long getPhotoId() {
		return photoId;
	}

	@Deprecated
	public String getScreenName() {
		return name;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Gives 31 plus the uid hash, or 31 for a null uid, keeping it consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((uid == null) ? 0 : uid.hashCode());
		return result;
	}
	
	public boolean isBlocked() {
		return FriendState.BLOCK == this.friendState;
	}

	public boolean isBroadcaster() {
		return isBroadcaster;
	}

	public boolean isFriend() {
		return FriendState.FRIEND == this.friendState;
	}

	public boolean isIconExists() {
		return iconExists;
	}

	/**
	 * A new friend is one who became a friend within the last 3 days
	 */
	public boolean isNewFriend() {
		long now = System.currentTimeMillis();
		long duration = now - getBecomeFriendTime();

		// 1000*60*60*24*3 = 259,200,000 ms, which fits in an int. A become-friend time of 0 gives
		// a duration equal to the current epoch time, hence false; a future time gives a negative
		// duration, hence true.
		return (duration < (1000 * 60 * 60 * 24 * 3));
	}

	public ThumbnailUrl getThumbnailUrl() {
		return thumbnailUrl;
	}

	/**
	 * Stamps lastSyncTime with the local clock, not a DTO value. The name changes only when
	 * StringLean.isBlank reports the DTO nickname not blank; friend state, display name and final
	 * fields stay untouched.
	 */
	public void sync(AccountDto account) {
		this.username = account.getUsername();
		this.name = StringLean.isBlank(account.getNickname()) ? name : account.getNickname();
		this.lastUpdateTime = account.getLastUpdateTime();
		this.iconExists = account.isIconExists();
		this.isBroadcaster = account.isBroadcaster();
		this.lastSyncTime = System.currentTimeMillis();
		this.currygaId = account.getCurrygaId();
		this.thumbnailUrl = account.getThumbnailUrl();
	}



	@Override
	public String toString() {
		return "Account [displayName=" + displayName + ", uid=" + uid
				+ ", name=" + name + ", description=" + description
				+ ", username=" + username + ", lastUpdateTime="
				+ lastUpdateTime + ", iconExists=" + iconExists
				+ ", isBroadcaster=" + isBroadcaster + ", blocked=" + blocked
				+ ", photoId=" + photoId + ", friendState=" + friendState
				+ ", nicknameFromContact=" + nicknameFromContact
				+ ", beforeBlockFriendState=" + beforeBlockFriendState
				+ ", lastSyncTime=" + lastSyncTime + ", becomeFriendTime="
				+ becomeFriendTime + ", fbuid=" + fbuid + ", currygaId="
				+ currygaId + ", lookupKey=" + lookupKey + "]";
	}

	/**
	 * FRIEND and NONE are always applied.
	 * BLOCK is applied after remembering the previous state in beforeBlockFriendState.
	 * WAIT_ACCEPT and WAIT_CONFIRM are applied unless the account is already a friend.
	 * 
	 * @param targetFriendState
	 * @return whether the update counts as applied
	 */
	public boolean updateFriendState(final FriendState targetFriendState) {
		boolean updated = true;
		if (FriendState.FRIEND == targetFriendState) {
			this.friendState = targetFriendState;
		} else if (FriendState.NONE == targetFriendState) {
			this.friendState = targetFriendState;
		} else if (FriendState.BLOCK == targetFriendState) {
			// Re-blocking keeps the saved state: FRIEND then BLOCK stores FRIEND, and a second
			// BLOCK leaves FRIEND rather than overwriting it with BLOCK.
			if (getFriendState() != FriendState.BLOCK) {
				this.beforeBlockFriendState = getFriendState();
			}
			this.friendState = FriendState.BLOCK;
		} else if (targetFriendState == FriendState.WAIT_CONFIRM
				|| targetFriendState == FriendState.WAIT_ACCEPT) {
			// A pending state cannot replace a friendship: WAIT_ACCEPT on a FRIEND account keeps
			// FRIEND and returns false.
			if (FriendState.FRIEND != this.friendState) {
				this.friendState = targetFriendState;
			} else {
				updated = false;
			}
		} else if (FriendState.NONE != this.friendState) {
			// Only a null target gets here, since the five constants are handled above; the state
			// stays unchanged and the result is true only when the current state is NONE.
			updated = false;
		}
		return updated;
	}

	
	public AccountThumbnail toAccountThumbnail() {
		return new AccountThumbnail(uid, thumbnailUrl);
	}


	/**
	 * uid, name, lastUpdateTime and friendState are fixed by either constructor; other fields
	 * default to false, 0 or null unless set through the chained setters, each returning this same
	 * builder.
	 */
	public static class Builder {
		private final long lastUpdateTime;
		private boolean iconExists;
		private boolean isBroadcaster;
		private boolean blocked;
		private String description;
		private Long photoId;
		private final String uid;
		private final FriendState friendState;
		private String nicknameFromContact;
		private long lastSyncTime;
		private long becomeFriendTime;
		private String fbuid; 
		private FriendState beforeBlockFriendState;
		private String displayName;
		private String lookupKey;
		private String currygaId;
		private ThumbnailUrl thumbnailUrl;
		
		private final String name;
		private String username;


		public Builder(String uid, String name, long lastUpdateTime,
				FriendState friendState, String username, ThumbnailUrl thumbnailUrl) {
			this.uid = uid;
			this.name = name;
			this.lastUpdateTime = lastUpdateTime;
			this.friendState = friendState;
			this.username = username;
			this.thumbnailUrl = thumbnailUrl;
		}

		/**
		 * Leaves lookupKey, description, photoId, displayName, fbuid, blocked and the non-update
		 * timestamps at their defaults until set.
		 */
		public Builder(AccountDto accountDto, FriendState friendState) {
			this.uid = accountDto.getUid();
			this.name = accountDto.getNickname();
			this.iconExists = accountDto.isIconExists();
			this.isBroadcaster = accountDto.isBroadcaster();
			this.currygaId = accountDto.getCurrygaId();
			this.lastUpdateTime = accountDto.getLastUpdateTime();
			this.friendState = friendState;
			this.username = accountDto.getUsername();
			this.thumbnailUrl = accountDto.getThumbnailUrl();
		}

		public Builder thumbnailUrl(ThumbnailUrl thumbnailUrl) {
			this.thumbnailUrl = thumbnailUrl;
			return this;
		}
		
		public Builder becomeFriendTime(long becomeFriendTime) {
			this.becomeFriendTime = becomeFriendTime;
			return this;
		}
		
		public Builder beforeBlockFriendState(FriendState beforeBlockFriendState) {
			this.beforeBlockFriendState = beforeBlockFriendState;
			return this;
		}
		
		public Builder blocked(boolean blocked) {
			this.blocked = blocked;
			return this;
		}
		
		public Account build() {
			return new Account(this);
		}
		
		public Builder description(String description) {
			this.description = description;
			return this;
		}
		
		public Builder displayName(String displayName) {
			this.displayName = displayName;
			return this;
		}
		
		public Builder fbuid(String fbuid) {
			this.fbuid = fbuid;
			return this;
		}
		
		public Builder currygaId(String currygaId) {
			this.currygaId = currygaId;
			return this;
		}
		
		public Builder iconExists(boolean iconExists) {
			this.iconExists = iconExists;
			return this;
		}
		
		public Builder isBroadcaster(boolean isBroadcaster) {
			this.isBroadcaster = isBroadcaster;
			return this;
		}
		
		public Builder lastSyncTime(long lastSyncTime) {
			this.lastSyncTime = lastSyncTime;
			return this;
		}
		
		/**
		 * The only way to set lookupKey; fromCursor never calls it, so accounts loaded from the
		 * table have a null lookup key.
		 */
		public Builder lookupKey(String lookupKey) {
			this.lookupKey = lookupKey;
			return this;
		}
		
		public Builder nicknameFromContact(String nicknameFromContact) {
			this.nicknameFromContact = nicknameFromContact;
			return this;
		}
		
		public Builder photoId(Long photoId) {
			this.photoId = photoId;
			return this;
		}
		
		public Builder username(String username) {
			this.username = username;
			return this;
		}
	}

}
