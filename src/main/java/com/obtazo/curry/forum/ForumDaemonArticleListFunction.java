/*
 * Wraps the bound ForumDaemon's articleDtoConvertToArticle as a Function over a List input,
 * returning whatever the daemon produces.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

import java.util.List;

final class ForumDaemonArticleListFunction implements Function {
	private final ForumDaemon daemon;

	private ForumDaemonArticleListFunction(ForumDaemon daemon) {
		this.daemon = daemon;
	}

	public static Function lambdaFactory$(ForumDaemon daemon) {
		return new ForumDaemonArticleListFunction(daemon);
	}

	@Override
	public Object apply(Object in) {
		// A non-List input fails here with ClassCastException.
		return daemon.articleDtoConvertToArticle((List) in);
	}
}
