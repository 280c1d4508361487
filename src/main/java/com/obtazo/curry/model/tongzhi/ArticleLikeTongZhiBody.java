/*
 * Immutable notification payload saying that an article was liked: board and article ids, the
 * liker's uid and nickname, and a title digest. Jackson creates it through the annotated
 * constructor, and the class-level type info lets it stand as one named ITongZhiBody variant.
 * toAccountAliasKey identifies the liker within the article's board.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.forum.AccountAliasKey;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class ArticleLikeTongZhiBody implements ITongZhiBody
{
	private static final long serialVersionUID = -105213341394L;
	/**
	 * 被点赞主题所属版块，以boardId指定
	 */
	private final String boardId;
	/**
	 * 被点赞主题的articleId
	 */
	private final String articleId;

	/**
	 * Identifies who liked the article. Only the uid, not the nickname, feeds toAccountAliasKey.
	 */
	private final String likerUid;
	private final String likerNickname;

	/**
	 * Takes part in equality, hashing and toString like every other field.
	 */
	private final String titleDigest;

	@JsonCreator
	public ArticleLikeTongZhiBody(
			@JsonProperty("boardId") String boardId,
			@JsonProperty("articleId") String articleId,
			@JsonProperty("likerUid") String likerUid,
			@JsonProperty("likerNickname") String likerNickname,
			@JsonProperty("titleDigest") String titleDigest
	)
	{
		this.boardId = boardId;
		this.articleId = articleId;
		this.likerUid = likerUid;
		this.likerNickname = likerNickname;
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

	public String getLikerUid()
	{
		return likerUid;
	}

	public String getLikerNickname()
	{
		return likerNickname;
	}

	public String getTitleDigest()
	{
		return titleDigest;
	}

	@Override
	public String toString()
	{
		return "ArticleLikeTongZhiBody{" +
				"boardId='" + boardId + '\'' +
				", articleId='" + articleId + '\'' +
				", likerUid='" + likerUid + '\'' +
				", likerNickname='" + likerNickname + '\'' +
				", titleDigest='" + titleDigest + '\'' +
				'}';
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ArticleLikeTongZhiBody that = (ArticleLikeTongZhiBody) o;

		// Fields are compared in a different order from the one hashCode uses. This is harmless
		// because both methods cover the same five fields, so equal objects still hash alike.
		return !(articleId != null ? !articleId.equals(that.articleId) : that.articleId != null) && !(boardId != null ? !boardId.equals(that.boardId) : that.boardId != null) && !(likerNickname != null ? !likerNickname.equals(that.likerNickname) : that.likerNickname != null) && !(likerUid != null ? !likerUid.equals(that.likerUid) : that.likerUid != null) && !(titleDigest != null ? !titleDigest.equals(that.titleDigest) : that.titleDigest != null);

	}

	@Override
	public int hashCode()
	{
		// With every field null the result is 0. Each later field adds its hash, or 0 for null,
		// after the running total is multiplied by 31.
		int result = boardId != null ? boardId.hashCode() : 0;
		result = 31 * result + (articleId != null ? articleId.hashCode() : 0);
		result = 31 * result + (likerUid != null ? likerUid.hashCode() : 0);
		result = 31 * result + (likerNickname != null ? likerNickname.hashCode() : 0);
		result = 31 * result + (titleDigest != null ? titleDigest.hashCode() : 0);
		return result;
	}

	/**
	 * Pairs likerUid with boardId, uid first, and a null likerUid passes straight into the key.
	 */
	@Override
	public AccountAliasKey toAccountAliasKey()
	{
		return new AccountAliasKey(likerUid,boardId);
	}
}
