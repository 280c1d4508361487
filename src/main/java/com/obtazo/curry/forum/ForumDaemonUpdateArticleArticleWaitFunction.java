/*
 * Waits for an Article and passes it to the bound ForumDaemon's _lambda$updateArticle$226, keeping
 * the daemon reference because the target is an instance method.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.future.FunctionWait;

final class ForumDaemonUpdateArticleArticleWaitFunction implements FunctionWait {
	private final ForumDaemon daemon;

	private ForumDaemonUpdateArticleArticleWaitFunction(ForumDaemon daemon) {
		this.daemon = daemon;
	}

	public static FunctionWait lambdaFactory$(ForumDaemon daemon) {
		return new ForumDaemonUpdateArticleArticleWaitFunction(daemon);
	}

	@Override
	public Object apply(Object in) throws Exception {
		// Null passes the cast and reaches the daemon.
		return daemon._lambda$updateArticle$226((Article) in);
	}
}
