/*
 * Holds an article id list and pairs it with the incoming List in a call to the static
 * ForumDaemon._lambda$listArticlesByTimeScore$246.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

import java.util.List;

final class ForumDaemonListArticlesByTimeScoreFunction implements Function {
	/**
	 * A raw List stored by reference, so the caller must not change it before apply runs if the
	 * captured ids should hold.
	 */
	private final List articleIds;

	private ForumDaemonListArticlesByTimeScoreFunction(List articleIds) {
		this.articleIds = articleIds;
	}

	public static Function lambdaFactory$(List articleIds) {
		return new ForumDaemonListArticlesByTimeScoreFunction(articleIds);
	}

	@Override
	public Object apply(Object in) throws Exception {
		return ForumDaemon._lambda$listArticlesByTimeScore$246(articleIds, (List) in);
	}
}
