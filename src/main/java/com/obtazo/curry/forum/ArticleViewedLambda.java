/*
 * Consumer that forwards an AsyncException input to ForumDaemon._lambda$articleViewed$293 and
 * returns nothing.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.client.AsyncException;
import com.obtazo.future.Consumer;

final class ArticleViewedLambda implements Consumer {
	/**
	 * It captures no state, so lambdaFactory$ hands every caller this one instance.
	 */
	private static final ArticleViewedLambda instance = new ArticleViewedLambda();

	private ArticleViewedLambda(){}

	public static Consumer lambdaFactory$(){
		return instance;
	}

	public void accept(Object input) throws Exception {
		ForumDaemon._lambda$articleViewed$293((AsyncException)input);
	}

}
