/*
 * Immutable notification payload about an article by another account: board and article ids, the
 * author's uid and nickname, a title digest and a flag for whether it came from following. Jackson
 * builds it through the annotated constructor, and the class-level type info tells it apart from
 * other ITongZhiBody payloads. toAccountAliasKey keys the notification on the author uid within
 * the board.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.forum.AccountAliasKey;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class ArticleByFriendTongZhiBody implements ITongZhiBody
{
	private static final long serialVersionUID = 18391052113888894L;
	
	private final String boardId;
	private final String articleId;

	private final String authorUid;
	private final String authorNickname;

	private final String titleDigest;

	/**
	 * This is the only primitive field, so it is never null. With default Jackson settings, JSON
	 * that lacks fromFollow yields false.
	 */
	private final boolean fromFollow;

	@JsonCreator
	public ArticleByFriendTongZhiBody(
			@JsonProperty("boardId") String boardId,
			@JsonProperty("articleId") String articleId,
			@JsonProperty("authorUid") String authorUid,
			@JsonProperty("authorNickname") String authorNickname,
			@JsonProperty("titleDigest") String titleDigest,
			@JsonProperty("fromFollow") boolean fromFollow
	)
	{
		this.boardId = boardId;
		this.articleId = articleId;
		this.authorUid = authorUid;
		this.authorNickname = authorNickname;
		this.titleDigest = titleDigest;
		this.fromFollow = fromFollow;
	}

	public boolean isFromFollow()
	{
		return fromFollow;
	}

	public String getBoardId()
	{
		return boardId;
	}

	public String getArticleId()
	{
		return articleId;
	}

	public String getAuthorUid()
	{
		return authorUid;
	}

	public String getAuthorNickname()
	{
		return authorNickname;
	}

	public String getTitleDigest()
	{
		return titleDigest;
	}

	@Override
	public String toString()
	{
		return "ArticleByFriendTongZhiBody{" +
				"boardId='" + boardId + '\'' +
				", articleId='" + articleId + '\'' +
				", authorUid='" + authorUid + '\'' +
				", authorNickname='" + authorNickname + '\'' +
				", titleDigest='" + titleDigest + '\'' +
				", fromFollow=" + fromFollow +
				'}';
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ArticleByFriendTongZhiBody that = (ArticleByFriendTongZhiBody) o;

		// The boolean test runs first, so a mismatch skips the string comparisons. Each string
		// field matches when both sides are null or when they are equal.
		return fromFollow == that.fromFollow && !(boardId != null ? !boardId.equals(that.boardId) : that.boardId != null) && !(articleId != null ? !articleId.equals(that.articleId) : that.articleId != null) && !(authorUid != null ? !authorUid.equals(that.authorUid) : that.authorUid != null) && !(authorNickname != null ? !authorNickname.equals(that.authorNickname) : that.authorNickname != null) && !(titleDigest != null ? !titleDigest.equals(that.titleDigest) : that.titleDigest != null);

	}

	@Override
	public int hashCode()
	{
		int result = boardId != null ? boardId.hashCode() : 0;
		result = 31 * result + (articleId != null ? articleId.hashCode() : 0);
		result = 31 * result + (authorUid != null ? authorUid.hashCode() : 0);
		result = 31 * result + (authorNickname != null ? authorNickname.hashCode() : 0);
		result = 31 * result + (titleDigest != null ? titleDigest.hashCode() : 0);
		// The flag adds 1 or 0 as the last term, so two bodies that differ only in fromFollow have
		// hashes exactly one apart.
		result = 31 * result + (fromFollow ? 1 : 0);
		return result;
	}

	/**
	 * Pairs authorUid with boardId in the same uid-then-board order that the other bodies use. A
	 * null uid passes straight into the key.
	 */
	@Override
	public AccountAliasKey toAccountAliasKey()
	{
		return new AccountAliasKey(authorUid,boardId);
	}

}
