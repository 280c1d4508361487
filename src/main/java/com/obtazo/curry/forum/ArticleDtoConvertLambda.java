/*
 * Function bound to one ForumDaemon that casts its input to a raw List and returns
 * forumDaemon.articleDtoConvertToArticle of it.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

import java.util.List;

final class ArticleDtoConvertLambda implements Function{
	private final ForumDaemon forumDaemon;

	private ArticleDtoConvertLambda(ForumDaemon forumDaemon) {
		this.forumDaemon = forumDaemon;
	}

	public static Function lambdaFactory$(ForumDaemon forumDaemon){
		return new ArticleDtoConvertLambda(forumDaemon);
	}

	public Object apply(Object input){
		// A non-List input throws ClassCastException here, before the daemon is reached.
		return forumDaemon.articleDtoConvertToArticle((List)input);
	}

}
