/*
 * FunctionWait that keeps a category name, description and user id, and on apply adds its String
 * input as the fourth argument to ForumDaemon._lambda$createBoardCategory$222.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.FunctionWait;

final class CreateBoardCategoryLambda implements FunctionWait {
	private final String name;
	private final String description;
	private final String userId;

	private CreateBoardCategoryLambda(String name, String description,
			String userId) {
		this.name = name;
		this.description = description;
		this.userId = userId;
	}

	public static FunctionWait lambdaFactory$(String name, String description,
			String userId) {
		return new CreateBoardCategoryLambda(name, description, userId);
	}

	public Object apply(Object input) throws Exception {
		// A non-String input fails the cast with ClassCastException, while null passes through to
		// the daemon.
		return ForumDaemon._lambda$createBoardCategory$222(name, description, userId, (String)input);
	}

}
