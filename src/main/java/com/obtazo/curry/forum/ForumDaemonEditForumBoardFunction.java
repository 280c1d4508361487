/*
 * Holds a board id, new name and category id, and once a String arrives from the prior step,
 * passes all four to ForumDaemon._lambda$editForumBoard$238 as a FunctionWait.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.FunctionWait;

final class ForumDaemonEditForumBoardFunction implements FunctionWait {
	private final String boardId;
	private final String name;
	private final String categoryId;

	private ForumDaemonEditForumBoardFunction(String boardId, String name, String categoryId) {
		this.boardId = boardId;
		this.name = name;
		this.categoryId = categoryId;
	}

	public static FunctionWait lambdaFactory$(String boardId, String name, String categoryId) {
		return new ForumDaemonEditForumBoardFunction(boardId, name, categoryId);
	}

	@Override
	public Object apply(Object in) throws Exception {
		// The incoming value is cast to String and goes last, after the three captured Strings,
		// which must stay in this order.
		return ForumDaemon._lambda$editForumBoard$238(boardId, name, categoryId, (String) in);
	}
}
