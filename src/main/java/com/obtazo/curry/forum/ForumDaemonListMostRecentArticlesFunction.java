/*
 * Stateless step that sends the incoming List to the static
 * ForumDaemon._lambda$listMostRecentArticles$245, with lambdaFactory$ always returning the same
 * shared instance.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

import java.util.List;

final class ForumDaemonListMostRecentArticlesFunction implements Function {
	private static final ForumDaemonListMostRecentArticlesFunction instance = new ForumDaemonListMostRecentArticlesFunction();

	private ForumDaemonListMostRecentArticlesFunction() {
	}

	public static Function lambdaFactory$() {
		return instance;
	}

	@Override
	public Object apply(Object in) throws Exception {
		// Null passes the cast unchanged.
		return ForumDaemon._lambda$listMostRecentArticles$245((List) in);
	}
}
