/*
 * Passes a bound ForumBoardDto and article id list, plus the ArticleReply produced before it, to
 * the static ForumDaemon._lambda$createTextArticleReply$234, so text replies need no daemon
 * reference.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.Function;

import java.util.List;

final class ForumDaemonCreateTextArticleReplyFunction implements Function {
	private final ForumBoardDto dto;
	/**
	 * The raw List is held by reference, so the caller's later edits show up when apply runs.
	 */
	private final List articleIds;

	private ForumDaemonCreateTextArticleReplyFunction(ForumBoardDto dto, List articleIds) {
		this.dto = dto;
		this.articleIds = articleIds;
	}

	public static Function lambdaFactory$(ForumBoardDto dto, List articleIds) {
		return new ForumDaemonCreateTextArticleReplyFunction(dto, articleIds);
	}

	@Override
	public Object apply(Object in) throws Exception {
		// A non-ArticleReply input throws ClassCastException.
		return ForumDaemon._lambda$createTextArticleReply$234(dto, articleIds, (ArticleReply) in);
	}
}
