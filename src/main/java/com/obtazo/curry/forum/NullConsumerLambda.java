/*
 * Consumer capturing a list that calls ForumDaemon._lambda$null$274 with that list and each
 * IArticleBody it receives.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.IArticleBody;
import com.obtazo.future.Consumer;

import java.util.List;

final class NullConsumerLambda implements Consumer {
	/**
	 * The same list object is passed on every accept call.
	 */
	private final List list;

	private NullConsumerLambda(List list) {
		this.list = list;
	}

	public static Consumer lambdaFactory$(List list){
		return new NullConsumerLambda(list);
	}
	
	public void accept(Object input) throws Exception {
		ForumDaemon._lambda$null$274(list, (IArticleBody)input);
	}

}
