/*
 * Function capturing a user id that, given a Void input, returns
 * ForumDaemon._lambda$removeBoardModerator$292(userId, input).
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

final class RemoveBoardModeratorLambda implements Function{
	private final String userId;

	private RemoveBoardModeratorLambda(String userId) {
		this.userId = userId;
	}

	public static Function lambdaFactory$(String userId){
		return new RemoveBoardModeratorLambda(userId);
	}
	
	public Object apply(Object input) throws Exception {
		// A Void can only hold null, so the input carries no data.
		return ForumDaemon._lambda$removeBoardModerator$292(userId, (Void)input);
	}

}
