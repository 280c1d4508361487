/*
 * FunctionWait that casts its input to ForumArticleDto and hands it to
 * _lambda$findByArticleShortUrl$279 on the captured ForumDaemon, returning whatever that yields.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.ForumArticleDto;
import com.obtazo.future.FunctionWait;

final class FindByArticleShortUrlLambda implements FunctionWait{
	
	private final ForumDaemon forumDaemon;

	private FindByArticleShortUrlLambda(ForumDaemon forumDaemon) {
		this.forumDaemon = forumDaemon;
	}
	
	/**
	 * Each call creates a new object tied to the given daemon.
	 */
	public static FunctionWait lambdaFactory$(ForumDaemon forumDaemon){
		return new FindByArticleShortUrlLambda(forumDaemon);
	}

	@Override
	public Object apply(Object input) throws Exception {
		return forumDaemon._lambda$findByArticleShortUrl$279((ForumArticleDto)input);
	}
	
}
