/*
 * Wraps a board DTO from the server with two pieces of client-side state: a reported flag and a
 * local last-update time. Boards built from remote data carry the -1 sentinel, so hasNewContent is
 * false for them. Boards built as favorites get a real local time and report new content once the
 * DTO's last update time is later. Equality and hashing use only the DTO's id, and visibility and
 * deletion are read straight from the DTO.
 */
package com.obtazo.curry.forum.model.board;

import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.storage.aws.RemoteKeyPath;

import java.io.Serializable;
import java.util.Locale;
import java.util.UUID;

public class ForumBoard implements Serializable {
	/**
	 * Sentinel meaning no local last-update time is known; hasNewContent treats it as "nothing
	 * new".
	 */
	protected static final long INVALID_LOCAL_LAST_UPDATE_TIME = -1;
	private static final long serialVersionUID = 6218184933451054229L;

	private boolean reported;

	private final ForumBoardDto forumBoardDto;

	private long localLastUpdateTime;

	/**
	 * The file name is a random UUID, so each call returns a different path even for the same
	 * board and member, under board_member/<boardId>/<uid>/.
	 */
	public static RemoteKeyPath generateMemberIconRemoteKeyPath(String boardId, String uid) {
		return RemoteKeyPath.createDefaultRegionKeyPath(String.format(Locale.ENGLISH, "board_member/%s/%s/%s.jpg", boardId, uid, UUID.randomUUID()));
	}

	public static ForumBoard createFavoriteBoard(ForumBoardDto forumBoardDto, long localLastUpdateTime) {
		return new ForumBoard(forumBoardDto, localLastUpdateTime);
	}

	public static ForumBoard createBoardFromRemote(ForumBoardDto forumBoardDto) {
		return new ForumBoard(forumBoardDto);
	}

	private ForumBoard(ForumBoardDto forumBoardDto) {
		this(forumBoardDto, INVALID_LOCAL_LAST_UPDATE_TIME);
	}

	private ForumBoard(ForumBoardDto forumBoardDto, long localLastUpdateTime) {
		this.forumBoardDto = forumBoardDto;
		this.localLastUpdateTime = localLastUpdateTime;
	}

	public long getLocalLastUpdateTime() {
        return localLastUpdateTime;
    }

    public void setLocalLastUpdateTime(long localLastUpdateTime) {
        this.localLastUpdateTime = localLastUpdateTime;
    }

    public ForumBoardDto getForumBoardDto() {
		return forumBoardDto;
	}

	public boolean isReported() {
		return reported;
	}

	public void setReported(boolean reported) {
		this.reported = reported;
	}

	/**
	 * Example: with a local time of 100, a DTO time of 150 gives true and a DTO time of 100 gives
	 * false. A local time of -1 gives false whatever the DTO holds.
	 */
	public boolean hasNewContent() {
        return localLastUpdateTime != INVALID_LOCAL_LAST_UPDATE_TIME && forumBoardDto.getLastUpdateTime() > localLastUpdateTime;
    }

	/**
	 * The getClass check means an instance of a subclass is never equal to an instance of a
	 * different class, even with the same board id.
	 */
	@Override public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ForumBoard that = (ForumBoard) o;

		// check the forum board id only
		if (!forumBoardDto.getId().equals(that.forumBoardDto.getId())) return false;

		return true;
	}

	@Override public int hashCode() {
		return forumBoardDto.getId().hashCode();
	}

    public boolean isVisible() {
        return !getForumBoardDto().isDeleted();
    }

	public boolean isDeleted() {
        return getForumBoardDto().isDeleted();
    }

	public String getMediumIcon() {
		return forumBoardDto.getIconThumbnailUrl().resolveMedium();
	}
}
