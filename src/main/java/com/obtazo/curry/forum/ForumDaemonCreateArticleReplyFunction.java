/*
 * Binds an article id and account id to the daemon's instance method
 * _lambda$createArticleReply$236 and feeds it the ForumArticleReplyDto produced by the preceding
 * step.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.ForumArticleReplyDto;
import com.obtazo.future.Function;

final class ForumDaemonCreateArticleReplyFunction implements Function {
	private final ForumDaemon daemon;
	/**
	 * Kept immutable so applying the same instance more than once always uses the same ids.
	 */
	private final String articleId;
	private final String accountId;

	private ForumDaemonCreateArticleReplyFunction(ForumDaemon daemon, String articleId, String accountId) {
		this.daemon = daemon;
		this.articleId = articleId;
		this.accountId = accountId;
	}

	public static Function lambdaFactory$(ForumDaemon daemon, String articleId, String accountId) {
		return new ForumDaemonCreateArticleReplyFunction(daemon, articleId, accountId);
	}

	@Override
	public Object apply(Object in) throws Exception {
		// The daemon instance is needed here because the target is an instance method, unlike the
		// static reply step that follows it.
		return daemon._lambda$createArticleReply$236(articleId, accountId, (ForumArticleReplyDto) in);
	}
}
