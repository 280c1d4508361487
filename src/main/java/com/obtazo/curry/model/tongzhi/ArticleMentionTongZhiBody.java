/*
 * Immutable notification payload saying that an account was mentioned in an article: board and
 * article ids, the mentioner's uid and nickname, and a title digest. Jackson creates it through
 * the annotated constructor, and the class-level type info marks it as one named ITongZhiBody
 * variant. Equality and hashing are null-safe over all five fields, and toAccountAliasKey keys on
 * the mentioner within the board.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.forum.AccountAliasKey;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class ArticleMentionTongZhiBody implements ITongZhiBody
{
	private static final long serialVersionUID = -91177153181394L;
	/**
	 * 提及所在主题所属版块，以boardId指定
	 */
	private final String boardId;
	/**
	 * 提及所在主题的articleId
	 */
	private final String articleId;

	/**
	 * Identifies who made the mention. The uid feeds toAccountAliasKey, while the nickname only
	 * takes part in equality, hashing and toString.
	 */
	private final String mentionerUid;
	private final String mentionerNickname;

	private final String titleDigest;

	@JsonCreator
	public ArticleMentionTongZhiBody(
			@JsonProperty("boardId") String boardId,
			@JsonProperty("articleId") String articleId,
			@JsonProperty("mentionerUid") String mentionerUid,
			@JsonProperty("mentionerNickname") String mentionerNickname,
			@JsonProperty("titleDigest") String titleDigest
	)
	{
		this.boardId = boardId;
		this.articleId = articleId;
		this.mentionerUid = mentionerUid;
		this.mentionerNickname = mentionerNickname;
		this.titleDigest = titleDigest;
	}

	public String getBoardId()
	{
		return boardId;
	}

	public String getArticleId()
	{
		return articleId;
	}

	public String getMentionerUid()
	{
		return mentionerUid;
	}

	public String getMentionerNickname()
	{
		return mentionerNickname;
	}

	public String getTitleDigest()
	{
		return titleDigest;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		// Exact class comparison keeps subclasses from ever being equal to this class, and the
		// checks that follow treat two nulls in the same field as a match.
		if (o == null || getClass() != o.getClass()) return false;

		ArticleMentionTongZhiBody that = (ArticleMentionTongZhiBody) o;

		return !(articleId != null ? !articleId.equals(that.articleId) : that.articleId != null) && !(boardId != null ? !boardId.equals(that.boardId) : that.boardId != null) && !(mentionerNickname != null ? !mentionerNickname.equals(that.mentionerNickname) : that.mentionerNickname != null) && !(mentionerUid != null ? !mentionerUid.equals(that.mentionerUid) : that.mentionerUid != null) && !(titleDigest != null ? !titleDigest.equals(that.titleDigest) : that.titleDigest != null);

	}

	@Override
	public String toString()
	{
		return "ArticleMentionTongZhiBody{" +
				"boardId='" + boardId + '\'' +
				", articleId='" + articleId + '\'' +
				", mentionerUid='" + mentionerUid + '\'' +
				", mentionerNickname='" + mentionerNickname + '\'' +
				", titleDigest='" + titleDigest + '\'' +
				'}';
	}

	@Override
	public int hashCode()
	{
		// Fields fold in with multiplier 31 and 0 for null. For example, boardId "b" (hash 98)
		// with the other four null gives 98·31⁴ = 90,505,058.
		int result = boardId != null ? boardId.hashCode() : 0;
		result = 31 * result + (articleId != null ? articleId.hashCode() : 0);
		result = 31 * result + (mentionerUid != null ? mentionerUid.hashCode() : 0);
		result = 31 * result + (mentionerNickname != null ? mentionerNickname.hashCode() : 0);
		result = 31 * result + (titleDigest != null ? titleDigest.hashCode() : 0);
		return result;
	}

	/**
	 * Pairs mentionerUid with boardId, uid first. Null values are passed through unchanged.
	 */
	@Override
	public AccountAliasKey toAccountAliasKey()
	{
		return new AccountAliasKey(mentionerUid,boardId);
	}

}
