/*
 * Waits for an Article and sends it to the bound ForumDaemon's _lambda$updateArticleHeader$229,
 * needing the daemon reference because the target is an instance method.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.future.FunctionWait;

final class ForumDaemonUpdateArticleHeaderWaitFunction implements FunctionWait {
	private final ForumDaemon daemon;

	private ForumDaemonUpdateArticleHeaderWaitFunction(ForumDaemon daemon) {
		this.daemon = daemon;
	}

	public static FunctionWait lambdaFactory$(ForumDaemon daemon) {
		return new ForumDaemonUpdateArticleHeaderWaitFunction(daemon);
	}

	@Override
	public Object apply(Object in) throws Exception {
		// A non-Article input throws ClassCastException.
		return daemon._lambda$updateArticleHeader$229((Article) in);
	}
}
