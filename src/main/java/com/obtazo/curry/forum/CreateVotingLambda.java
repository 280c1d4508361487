/*
 * FunctionWait bound to a ForumDaemon that fixes a voting title, description and category. It
 * takes a String input and forwards all four to _lambda$createVoting$271 on that daemon.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.BoardCategoryDto;
import com.obtazo.future.FunctionWait;

final class CreateVotingLambda implements FunctionWait{
	private final ForumDaemon forumDaemon;
	private final String title;
	private final String description;
	private final BoardCategoryDto category;

	private CreateVotingLambda(ForumDaemon forumDaemon, String title,
			String description, BoardCategoryDto category) {
		this.forumDaemon = forumDaemon;
		this.title = title;
		this.description = description;
		this.category = category;
	}

	public static FunctionWait lambdaFactory$(ForumDaemon forumDaemon,
			String title, String description, BoardCategoryDto category){
		return new CreateVotingLambda(forumDaemon, title, description, category);
	}

	public Object apply(Object votingId) throws Exception {
		// The input is cast to String, and a value of any other type throws ClassCastException
		// before the daemon is called.
		return forumDaemon._lambda$createVoting$271(title, description, category, (String)votingId);
	}

}
