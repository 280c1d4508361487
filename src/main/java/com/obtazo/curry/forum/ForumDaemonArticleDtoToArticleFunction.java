/*
 * Turns one ForumArticleDto into an article by handing it to the bound ForumDaemon's
 * forumArticleDtoConvertToArticle, so that conversion can be passed anywhere a Function is
 * accepted.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.ForumArticleDto;
import com.obtazo.future.Function;

final class ForumDaemonArticleDtoToArticleFunction implements Function {
	private final ForumDaemon daemon;

	private ForumDaemonArticleDtoToArticleFunction(ForumDaemon daemon) {
		this.daemon = daemon;
	}

	public static Function lambdaFactory$(ForumDaemon daemon) {
		return new ForumDaemonArticleDtoToArticleFunction(daemon);
	}

	@Override
	public Object apply(Object in) {
		// A non-ForumArticleDto input throws ClassCastException here, while null passes the cast
		// and reaches the daemon unchanged.
		return daemon.forumArticleDtoConvertToArticle((ForumArticleDto) in);
	}
}
