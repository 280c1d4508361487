/*
 * Header-update counterpart that passes a bound Article, IArticleBody and the incoming
 * ForumArticleDto to the static ForumDaemon._lambda$updateArticleHeader$227 in that order.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.article.IArticleBody;
import com.obtazo.curry.model.forum.ForumArticleDto;
import com.obtazo.future.Function;

final class ForumDaemonUpdateArticleHeaderFunction implements Function {
	private final Article article;
	/**
	 * Stored by reference, so any change made to the body after construction affects what apply
	 * sends.
	 */
	private final IArticleBody body;

	private ForumDaemonUpdateArticleHeaderFunction(Article article, IArticleBody body) {
		this.article = article;
		this.body = body;
	}

	public static Function lambdaFactory$(Article article, IArticleBody body) {
		return new ForumDaemonUpdateArticleHeaderFunction(article, body);
	}

	@Override
	public Object apply(Object in) throws Exception {
		// Only a ForumArticleDto or null gets past this cast.
		return ForumDaemon._lambda$updateArticleHeader$227(article, body, (ForumArticleDto) in);
	}
}
