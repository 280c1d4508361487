/*
 * Immutable notification payload carrying a forum board id, a topic, an owner uid and a chat group
 * name, which Jackson builds through the annotated constructor. Its class-level type info lets it
 * travel as one ITongZhiBody variant among others and be read back as this concrete class.
 * toAccountAliasKey pairs the owner uid with the board id, and equals and hashCode compare all
 * four fields null-safely.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.forum.AccountAliasKey;

/**
 * Jackson writes a logical type name beside the properties, which is what lets a value declared as
 * the interface be deserialized back into this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class AgreeAskingJoinTongZhiBody implements ITongZhiBody
{
	private static final long serialVersionUID = -9999999134214L;
	
	private final String forumBoardId;
	private final String topic;
	private final String ownerUid;

	private final String chatGroupName;

	@JsonCreator
	public AgreeAskingJoinTongZhiBody(
			@JsonProperty("forumBoardId") String forumBoardId,
			@JsonProperty("topic") String topic,
			@JsonProperty("ownerUid") String ownerUid,
			@JsonProperty("chatGroupName") String chatGroupName)
	{
		this.forumBoardId = forumBoardId;
		this.topic = topic;
		this.ownerUid = ownerUid;
		this.chatGroupName = chatGroupName;
	}

	public String getForumBoardId()
	{
		return forumBoardId;
	}

	public String getTopic()
	{
		return topic;
	}

	public String getOwnerUid()
	{
		return ownerUid;
	}

	public String getChatGroupName()
	{
		return chatGroupName;
	}

	@Override
	public String toString()
	{
		return "AgreeAskingJoinTongZhiBody{" +
				"forumBoardId='" + forumBoardId + '\'' +
				", topic='" + topic + '\'' +
				", ownerUid='" + ownerUid + '\'' +
				", chatGroupName='" + chatGroupName + '\'' +
				'}';
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		// Because exact classes are compared, a subclass instance never equals an instance of this
		// class, which keeps equals symmetric.
		if (o == null || getClass() != o.getClass()) return false;

		AgreeAskingJoinTongZhiBody that = (AgreeAskingJoinTongZhiBody) o;

		return !(forumBoardId != null ? !forumBoardId.equals(that.forumBoardId) : that.forumBoardId != null)
				&& !(topic != null ? !topic.equals(that.topic) : that.topic != null)
				&& !(ownerUid != null ? !ownerUid.equals(that.ownerUid) : that.ownerUid != null)
				&& !(chatGroupName != null ? !chatGroupName.equals(that.chatGroupName) : that.chatGroupName != null);
	}

	@Override
	public int hashCode()
	{
		int result = forumBoardId != null ? forumBoardId.hashCode() : 0;
		result = 31 * result + (topic != null ? topic.hashCode() : 0);
		result = 31 * result + (ownerUid != null ? ownerUid.hashCode() : 0);
		result = 31 * result + (chatGroupName != null ? chatGroupName.hashCode() : 0);
		return result;
	}

	/**
	 * Builds the key from ownerUid then boardId, in that order. Either may be null because the
	 * constructor accepts nulls unchecked.
	 */
	@Override
	public AccountAliasKey toAccountAliasKey()
	{
		return new AccountAliasKey(ownerUid,forumBoardId);
	}
}
