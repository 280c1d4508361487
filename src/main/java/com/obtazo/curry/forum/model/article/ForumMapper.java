/*
 * Single entry point that turns forum DTOs into Article and ArticleReply models and turns bodies
 * back into JSON strings. Decoding never fails outward: an IOException from either data mapper is
 * swallowed and the raw data is kept in an Unknown body instead. Encoding does the opposite,
 * refusing bodies whose class lacks @JsonTypeInfo and wrapping write errors in RuntimeException.
 */
package com.obtazo.curry.forum.model.article;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.forum.ForumArticleDto;
import com.obtazo.curry.model.forum.ForumArticleReplyDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public enum ForumMapper {
	INSTANCE;

	private final ForumArticleDataMapper articleMapper;
	private final ForumArticleReplyDataMapper replyMapper;

	private ForumMapper () {
		articleMapper = new ForumArticleDataMapper();
		replyMapper = new ForumArticleReplyDataMapper();
	}

	public static ForumMapper getInstance () {
		return INSTANCE;
	}

	public Article decodeArticle (ForumArticleDto articleDto) {
		return decodeArticle(articleDto, false);
	}

	public Article decodeArticle (ForumArticleDto articleDto, boolean reported) {
		IArticleBody articleBody = null;
		try {
			articleBody = articleMapper.decode(articleDto.getData());
		} catch (IOException ignore) {
		}
		// A null body here means decode threw, for instance on a missing "@type" or a class name
		// not found in the package; the raw string is kept so the content is not lost.
		if (articleBody == null)
			articleBody = new UnknownArticle(articleDto.getData());

		List<ArticleReply> replyList = new ArrayList<>();
		// Null recent replies yield an empty list, not null, and each reply gets the same Unknown
		// fallback as the body.
		if (articleDto.getRecentReplies() != null) {
			for (ForumArticleReplyDto articleReplyDto : articleDto.getRecentReplies()) {
				replyList.add(decodeArticleReply(articleReplyDto));
			}
		}

		return new Article(articleDto, articleBody, replyList, reported);
	}

	public ArticleReply decodeArticleReply (ForumArticleReplyDto articleReplyDto) {
		IArticleReplyBody articleReplyBody = null;
		try {
			articleReplyBody = replyMapper.decode(articleReplyDto.getData());
		} catch (IOException ignore) {
		}
		if (articleReplyBody == null)
			articleReplyBody = new UnknownArticleReply(articleReplyDto.getData());

		return new ArticleReply(articleReplyDto, articleReplyBody, false);
	}

	public String encodeArticleBody (IArticleBody articleBody) {
		// getAnnotation is checked on the body's runtime class, and Class.getAnnotation never
		// returns annotations declared on interfaces, so the @JsonTypeInfo on IArticleBody does
		// not satisfy this check.
		if (isAnnotatedWithJsonTypeInfo(articleBody.getClass())) {
			try {
				return articleMapper.encode(articleBody);
			} catch (IOException e) {
				throw new RuntimeException("unexpected", e);
			}
		} else
			throw new RuntimeException("unexpected body, because it doesn't have jsonTypeInfo:" + articleBody.getClass());
	}

	public String encodeArticleReplyBody (IArticleReplyBody articleReplyBody) {
		if (isAnnotatedWithJsonTypeInfo(articleReplyBody.getClass())) {
			try {
				return replyMapper.encode(articleReplyBody);
			} catch (IOException e) {
				throw new RuntimeException("unexpected", e);
			}
		} else
			throw new RuntimeException("unexpected body, because it doesn't have jsonTypeInfo:" + articleReplyBody.getClass());

	}

	private boolean isAnnotatedWithJsonTypeInfo (Class<?> clazz) {
		return clazz.getAnnotation(JsonTypeInfo.class) != null;
	}
}
