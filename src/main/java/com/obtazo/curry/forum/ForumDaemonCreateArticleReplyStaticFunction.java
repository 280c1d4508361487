/*
 * Static counterpart of the reply step, taking the ArticleReply from the previous stage and
 * passing it with the bound article and account ids to ForumDaemon._lambda$createArticleReply$237.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.future.Function;

final class ForumDaemonCreateArticleReplyStaticFunction implements Function {
	private final String articleId;
	private final String accountId;

	private ForumDaemonCreateArticleReplyStaticFunction(String articleId, String accountId) {
		this.articleId = articleId;
		this.accountId = accountId;
	}

	public static Function lambdaFactory$(String articleId, String accountId) {
		return new ForumDaemonCreateArticleReplyStaticFunction(articleId, accountId);
	}

	@Override
	public Object apply(Object in) throws Exception {
		// A null ArticleReply passes the cast and reaches the static method unchanged.
		return ForumDaemon._lambda$createArticleReply$237(articleId, accountId, (ArticleReply) in);
	}
}
