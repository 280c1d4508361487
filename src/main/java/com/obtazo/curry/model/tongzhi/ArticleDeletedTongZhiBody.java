/*
 * Immutable notification payload for an article removed from a board: the board and article ids,
 * the delete reason as a raw string, and a title digest. The reason is stored as received and only
 * parsed when resolveDeleteReason is called, so serialization, equality and hashing all work on
 * the string form. Unlike the bodies that name an acting account, its toAccountAliasKey returns
 * null.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.model.forum.ForumArticleDeleteReason;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class ArticleDeletedTongZhiBody implements ITongZhiBody
{
	private static final long serialVersionUID = -199933567394L;
	/**
	 * 被删除主题所属版块，以boardId指定
	 */
	private final String boardId;
	/**
	 * 被删除主题的articleId
	 */
	private final String articleId;

	/**
	 * Kept as text rather than as ForumArticleDeleteReason, so any string deserializes and
	 * round-trips unchanged, and interpretation is left to resolveDeleteReason.
	 */
	private final String forumArticleDeleteReason;

	private final String titleDigest;

	@JsonCreator
	public ArticleDeletedTongZhiBody(
			@JsonProperty("boardId") String boardId,
			@JsonProperty("articleId") String articleId,
			@JsonProperty("forumArticleDeleteReason") String forumArticleDeleteReason,
			@JsonProperty("titleDigest") String titleDigest
	)
	{
		this.boardId = boardId;
		this.articleId = articleId;
		this.forumArticleDeleteReason = forumArticleDeleteReason;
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

	/**
	 * Parses on every call and caches nothing. What a null or unrecognised string produces is
	 * decided by tryParse.
	 */
	public ForumArticleDeleteReason resolveDeleteReason()
	{
		return ForumArticleDeleteReason.tryParse(forumArticleDeleteReason);
	}

	public String getTitleDigest()
	{
		return titleDigest;
	}

	@Override
	public String toString()
	{
		return "ArticleDeletedTongZhiBody{" +
				"boardId='" + boardId + '\'' +
				", articleId='" + articleId + '\'' +
				", forumArticleDeleteReason='" + forumArticleDeleteReason + '\'' +
				", titleDigest='" + titleDigest + '\'' +
				'}';
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ArticleDeletedTongZhiBody that = (ArticleDeletedTongZhiBody) o;

		return !(articleId != null ? !articleId.equals(that.articleId) : that.articleId != null) && !(boardId != null ? !boardId.equals(that.boardId) : that.boardId != null) && !(forumArticleDeleteReason != null ? !forumArticleDeleteReason.equals(that.forumArticleDeleteReason) : that.forumArticleDeleteReason != null) && !(titleDigest != null ? !titleDigest.equals(that.titleDigest) : that.titleDigest != null);

	}

	@Override
	public int hashCode()
	{
		int result = boardId != null ? boardId.hashCode() : 0;
		result = 31 * result + (articleId != null ? articleId.hashCode() : 0);
		result = 31 * result + (forumArticleDeleteReason != null ? forumArticleDeleteReason.hashCode() : 0);
		result = 31 * result + (titleDigest != null ? titleDigest.hashCode() : 0);
		return result;
	}

	/**
	 * Always returns null because no acting account is recorded here, so callers must check for
	 * null before using the key.
	 */
	@Override
	public AccountAliasKey toAccountAliasKey()
	{
		return null;
	}
}
