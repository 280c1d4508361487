/*
 * Stateless step that passes the ArticleReply from the previous stage to the static
 * ForumDaemon._lambda$createStickerArticleReply$235, and lambdaFactory$ always returns the same
 * instance.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.future.Function;

final class ForumDaemonStickerArticleReplyFunction implements Function {
	private static final ForumDaemonStickerArticleReplyFunction instance = new ForumDaemonStickerArticleReplyFunction();

	private ForumDaemonStickerArticleReplyFunction() {
	}

	public static Function lambdaFactory$() {
		return instance;
	}

	@Override
	public Object apply(Object in) throws Exception {
		// A non-ArticleReply input fails the cast.
		return ForumDaemon._lambda$createStickerArticleReply$235((ArticleReply) in);
	}
}
