/*
 * Passes a List to the bound ForumDaemon's articleDtoConvertToArticle and returns the result,
 * serving as the conversion step for the time-score listing.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

import java.util.List;

final class ForumDaemonArticleListForTimeScoreFunction implements Function {
	private final ForumDaemon daemon;

	private ForumDaemonArticleListForTimeScoreFunction(ForumDaemon daemon) {
		this.daemon = daemon;
	}

	public static Function lambdaFactory$(ForumDaemon daemon) {
		return new ForumDaemonArticleListForTimeScoreFunction(daemon);
	}

	@Override
	public Object apply(Object in) {
		// Only List-ness is checked by this cast.
		return daemon.articleDtoConvertToArticle((List) in);
	}
}
