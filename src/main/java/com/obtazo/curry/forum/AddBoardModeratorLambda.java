/*
 * Wraps one user id as a Function whose apply passes it, with the Void input, to
 * ForumDaemon._lambda$addBoardModerator$291.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

final class AddBoardModeratorLambda implements Function{
	private final String userId;

	private AddBoardModeratorLambda(String userId) {
		this.userId = userId;
	}

	public static Function lambdaFactory$(String userId){
		return new AddBoardModeratorLambda(userId);
	}

	public Object apply(Object input) throws Exception {
		// A Void can only hold null, so the input carries no data.
		return ForumDaemon._lambda$addBoardModerator$291(userId, (Void)input);
	}
	
	
}
