/*
 * Function capturing a user id and a board id that, given a Boolean input, returns
 * ForumDaemon._lambda$getJoinStatus$287(userId, boardId, input).
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

final class GetJoinStatusLambda implements Function{

	private final String userId;
	private final String boardId;

	private GetJoinStatusLambda(String userId, String boardId) {
		this.userId = userId;
		this.boardId = boardId;
	}

	public static Function lambdaFactory$(String userId, String boardId){
		return new GetJoinStatusLambda(userId, boardId);
	}

	public Object apply(Object input) throws Exception {
		// Both ids are plain Strings, so swapping their order here would still compile.
		return ForumDaemon._lambda$getJoinStatus$287(userId, boardId, (Boolean)input);
	}

}
