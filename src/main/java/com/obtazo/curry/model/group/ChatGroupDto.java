/*
 * Holds a chat group as the server sends it, set once by Jackson and exposed through getters, with
 * two views derived from the member list. getMemberSize counts memberUids and is @JsonIgnore, so
 * it never becomes a JSON field. resolveMemberUids filters the caller out into a fresh list. The
 * list itself has no getter, so outside callers read the members only through these two methods.
 * equals and hashCode compare every field, including the list element by element in order.
 */
package com.obtazo.curry.model.group;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.rpc.IDataTransferObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat group as the server keeps it. memberUids includes the user; thumbnailUrl may be null.
 */
public class ChatGroupDto implements IDataTransferObject {

	private static final long serialVersionUID = 3631837787115722484L;

	private final String topic;
	private final String name;
	private final String creatorUid;
	private final String ownerUid;
	private final String forumBoardId;
	private final ThumbnailUrl thumbnailUrl;
	/**
	 * Stored as the reference the constructor receives. It may be null, and both derived methods
	 * treat null as an empty list.
	 */
	private final List<String> memberUids;
	private final long createTime;
	private final boolean oneToOne;
	private final boolean requireConsent;

	@JsonCreator
	public ChatGroupDto(@JsonProperty("topic") String topic
			, @JsonProperty("name") String name
			, @JsonProperty("creatorUid") String creatorUid
			, @JsonProperty("ownerUid") String ownerUid
			, @JsonProperty("forumBoardId") String forumBoardId
			, @JsonProperty("thumbnailUrl") ThumbnailUrl thumbnailUrl
			, @JsonProperty("memberUids") List<String> memberUids
			, @JsonProperty("createTime") long createTime
			, @JsonProperty("oneToOne") boolean oneToOne
			, @JsonProperty("requireConsent") boolean requireConsent) {
		this.topic = topic;
		this.name = name;
		this.creatorUid = creatorUid;
		this.ownerUid = ownerUid;
		this.forumBoardId = forumBoardId;
		this.thumbnailUrl = thumbnailUrl;
		this.memberUids = memberUids;
		this.createTime = createTime;
		this.oneToOne = oneToOne;
		this.requireConsent = requireConsent;
	}

	public String getTopic() {
		return topic;
	}

	public String getName() {
		return name;
	}

	public String getCreatorUid() {
		return creatorUid;
	}

	public String getOwnerUid() {
		return ownerUid;
	}

	public String getForumBoardId() {
		return forumBoardId;
	}

	public ThumbnailUrl getThumbnailUrl() {
		return thumbnailUrl;
	}

	public long getCreateTime() {
		return createTime;
	}

	public boolean isOneToOne() {
		return oneToOne;
	}

	public boolean isRequireConsent() {
		return requireConsent;
	}

	@JsonIgnore
	public int getMemberSize() {
		// A null list counts as 0 members. For example, [a, b, c] gives 3, and the count includes
		// the user.
		return memberUids == null ? 0 : memberUids.size();
	}

	/**
	 * A new list of the members without selfUid.
	 */
	public List<String> resolveMemberUids(String selfUid) {
		// A new ArrayList is built on every call, so callers can change the result without
		// touching memberUids.
		List<String> result = new ArrayList<>();
		if (memberUids != null) {
			for (String memberUid : memberUids) {
				// Every entry equal to selfUid is dropped, including duplicates, and a null
				// selfUid keeps all members. For example, [u1, me, u2] with selfUid me gives [u1,
				// u2].
				if (!memberUid.equals(selfUid)) {
					result.add(memberUid);
				}
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ChatGroupDto that = (ChatGroupDto) o;

		if (createTime != that.createTime) return false;
		if (oneToOne != that.oneToOne) return false;
		if (requireConsent != that.requireConsent) return false;
		if (topic != null ? !topic.equals(that.topic) : that.topic != null) return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		if (creatorUid != null ? !creatorUid.equals(that.creatorUid) : that.creatorUid != null) return false;
		if (ownerUid != null ? !ownerUid.equals(that.ownerUid) : that.ownerUid != null) return false;
		if (forumBoardId != null ? !forumBoardId.equals(that.forumBoardId) : that.forumBoardId != null) return false;
		if (thumbnailUrl != null ? !thumbnailUrl.equals(that.thumbnailUrl) : that.thumbnailUrl != null) return false;
		// List equality depends on order, so the same members in another order make two groups
		// unequal.
		if (memberUids != null ? !memberUids.equals(that.memberUids) : that.memberUids != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = topic != null ? topic.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (creatorUid != null ? creatorUid.hashCode() : 0);
		result = 31 * result + (ownerUid != null ? ownerUid.hashCode() : 0);
		result = 31 * result + (forumBoardId != null ? forumBoardId.hashCode() : 0);
		result = 31 * result + (thumbnailUrl != null ? thumbnailUrl.hashCode() : 0);
		// The list's hash also depends on element order, which keeps it consistent with equals.
		result = 31 * result + (memberUids != null ? memberUids.hashCode() : 0);
		result = 31 * result + (int) (createTime ^ (createTime >>> 32));
		result = 31 * result + (oneToOne ? 1 : 0);
		result = 31 * result + (requireConsent ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return "ChatGroupDto{" +
				"topic='" + topic + '\'' +
				", name='" + name + '\'' +
				", creatorUid='" + creatorUid + '\'' +
				", ownerUid='" + ownerUid + '\'' +
				", forumBoardId='" + forumBoardId + '\'' +
				", thumbnailUrl=" + thumbnailUrl +
				", memberUids=" + memberUids +
				", createTime=" + createTime +
				", oneToOne=" + oneToOne +
				", requireConsent=" + requireConsent +
				'}';
	}
}
