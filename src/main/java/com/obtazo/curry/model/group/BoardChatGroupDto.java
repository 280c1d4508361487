/*
 * Describes one chat room as listed for a board: its topic, display name, thumbnail, member count,
 * owner alias, and the consent and membership flags. Jackson sets all of these once through the
 * annotated constructor. equals and hashCode cover every field, and the nested ThumbnailUrl and
 * AccountAliasDto are compared through their own equals. Because joined is part of equality, two
 * entries for the same topic that differ only in membership are not equal.
 */
package com.obtazo.curry.model.group;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * A chat room of a board as listed on the board page; joined tells whether the user is a member.
 */
public class BoardChatGroupDto implements IDataTransferObject {

	private static final long serialVersionUID = 3157916755835589713L;

	private final String topic;
	private final String name;
	private final ThumbnailUrl thumbnailUrl;
	/**
	 * A plain int count; this class checks no lower or upper bound on it.
	 */
	private final int memberCount;
	private final AccountAliasDto owner;
	private final boolean requireConsent;
	private final boolean joined;

	/**
	 * Jackson maps each JSON field by the name given. A missing memberCount becomes 0 and missing
	 * flags become false by Jackson's default for primitives.
	 */
	@JsonCreator
	public BoardChatGroupDto(@JsonProperty("topic") String topic
			, @JsonProperty("name") String name
			, @JsonProperty("thumbnailUrl") ThumbnailUrl thumbnailUrl
			, @JsonProperty("memberCount") int memberCount
			, @JsonProperty("owner") AccountAliasDto owner
			, @JsonProperty("requireConsent") boolean requireConsent
			, @JsonProperty("joined") boolean joined) {
		this.topic = topic;
		this.name = name;
		this.thumbnailUrl = thumbnailUrl;
		this.memberCount = memberCount;
		this.owner = owner;
		this.requireConsent = requireConsent;
		this.joined = joined;
	}

	public String getTopic() {
		return topic;
	}

	public String getName() {
		return name;
	}

	public ThumbnailUrl getThumbnailUrl() {
		return thumbnailUrl;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public AccountAliasDto getOwner() {
		return owner;
	}

	public boolean isRequireConsent() {
		return requireConsent;
	}

	public boolean isJoined() {
		return joined;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BoardChatGroupDto that = (BoardChatGroupDto) o;

		if (memberCount != that.memberCount) return false;
		if (requireConsent != that.requireConsent) return false;
		if (joined != that.joined) return false;
		if (topic != null ? !topic.equals(that.topic) : that.topic != null) return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		if (thumbnailUrl != null ? !thumbnailUrl.equals(that.thumbnailUrl) : that.thumbnailUrl != null) return false;
		if (owner != null ? !owner.equals(that.owner) : that.owner != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = topic != null ? topic.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (thumbnailUrl != null ? thumbnailUrl.hashCode() : 0);
		// memberCount enters the hash as it is, since a primitive needs no null check.
		result = 31 * result + memberCount;
		result = 31 * result + (owner != null ? owner.hashCode() : 0);
		result = 31 * result + (requireConsent ? 1 : 0);
		result = 31 * result + (joined ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		// thumbnailUrl and owner are printed through their own toString, without quotes around
		// them.
		return "BoardChatGroupDto{" +
				"topic='" + topic + '\'' +
				", name='" + name + '\'' +
				", thumbnailUrl=" + thumbnailUrl +
				", memberCount=" + memberCount +
				", owner=" + owner +
				", requireConsent=" + requireConsent +
				", joined=" + joined +
				'}';
	}
}
