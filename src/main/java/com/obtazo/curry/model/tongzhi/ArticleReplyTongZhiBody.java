/*
 * Immutable notification payload saying that an article received a reply: board and article ids,
 * the replier's uid and nickname, and a title digest. Jackson builds it through the annotated
 * constructor, and the class-level type info lets it be read back from a value declared as
 * ITongZhiBody. Equality and hashing cover all five fields null-safely, and toAccountAliasKey keys
 * on the replier within the board.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.forum.AccountAliasKey;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class ArticleReplyTongZhiBody implements ITongZhiBody
{
	private static final long serialVersionUID = 99153181394L;
	/**
	 * 被回复主题所属版块，以boardId指定
	 */
	private final String boardId;
	/**
	 * 被回复主题的articleId
	 */
	private final String articleId;

	/**
	 * Identifies who replied. The uid feeds toAccountAliasKey, while the nickname only affects
	 * equality, hashing and toString.
	 */
	private final String replierUid;
	private final String replierNickname;

	private final String titleDigest;

	@JsonCreator
	public ArticleReplyTongZhiBody(
			@JsonProperty("boardId") String boardId,
			@JsonProperty("articleId") String articleId,
			@JsonProperty("replierUid") String replierUid,
			@JsonProperty("replierNickname") String replierNickname,
			@JsonProperty("titleDigest") String titleDigest
	)
	{
		this.boardId = boardId;
		this.articleId = articleId;
		this.replierUid = replierUid;
		this.replierNickname = replierNickname;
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

	public String getReplierUid()
	{
		return replierUid;
	}

	public String getReplierNickname()
	{
		return replierNickname;
	}

	public String getTitleDigest()
	{
		return titleDigest;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		// Only an instance of exactly this class can be equal, and in each field two nulls count
		// as a match.
		if (o == null || getClass() != o.getClass()) return false;

		ArticleReplyTongZhiBody that = (ArticleReplyTongZhiBody) o;

		return !(articleId != null ? !articleId.equals(that.articleId) : that.articleId != null) && !(boardId != null ? !boardId.equals(that.boardId) : that.boardId != null) && !(replierNickname != null ? !replierNickname.equals(that.replierNickname) : that.replierNickname != null) && !(replierUid != null ? !replierUid.equals(that.replierUid) : that.replierUid != null) && !(titleDigest != null ? !titleDigest.equals(that.titleDigest) : that.titleDigest != null);

	}

	@Override
	public String toString()
	{
		return "ArticleReplyTongZhiBody{" +
				"boardId='" + boardId + '\'' +
				", articleId='" + articleId + '\'' +
				", replierUid='" + replierUid + '\'' +
				", replierNickname='" + replierNickname + '\'' +
				", titleDigest='" + titleDigest + '\'' +
				'}';
	}

	@Override
	public int hashCode()
	{
		// Field position matters. With boardId "a" and the rest null the hash is 97·31⁴ =
		// 89,581,537, while "a" as articleId with the rest null gives 97·31³ = 2,889,727.
		int result = boardId != null ? boardId.hashCode() : 0;
		result = 31 * result + (articleId != null ? articleId.hashCode() : 0);
		result = 31 * result + (replierUid != null ? replierUid.hashCode() : 0);
		result = 31 * result + (replierNickname != null ? replierNickname.hashCode() : 0);
		result = 31 * result + (titleDigest != null ? titleDigest.hashCode() : 0);
		return result;
	}

	/**
	 * Pairs replierUid with boardId, uid first, passing nulls through unchanged.
	 */
	@Override
	public AccountAliasKey toAccountAliasKey()
	{
		return new AccountAliasKey(replierUid,boardId);
	}

}
