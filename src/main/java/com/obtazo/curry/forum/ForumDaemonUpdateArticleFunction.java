/*
 * Binds an Article and its new IArticleBody and, once a ForumArticleDto arrives, hands all three
 * to the static ForumDaemon._lambda$updateArticle$224 and returns its result.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.article.IArticleBody;
import com.obtazo.curry.model.forum.ForumArticleDto;
import com.obtazo.future.Function;

final class ForumDaemonUpdateArticleFunction implements Function {
	private final Article article;
	/**
	 * Both fields hold references, so changes to the article or body objects after construction
	 * are seen by apply.
	 */
	private final IArticleBody body;

	private ForumDaemonUpdateArticleFunction(Article article, IArticleBody body) {
		this.article = article;
		this.body = body;
	}

	public static Function lambdaFactory$(Article article, IArticleBody body) {
		return new ForumDaemonUpdateArticleFunction(article, body);
	}

	@Override
	public Object apply(Object in) throws Exception {
		// The DTO cast fails with ClassCastException on any other type.
		return ForumDaemon._lambda$updateArticle$224(article, body, (ForumArticleDto) in);
	}
}
