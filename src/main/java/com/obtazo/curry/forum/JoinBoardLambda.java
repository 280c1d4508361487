/*
 * FunctionWait bound to a ForumDaemon that keeps a board and a user id and, given a String input,
 * returns _lambda$joinBoard$280(board, userId, input) on that daemon.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.FunctionWait;

final class JoinBoardLambda implements FunctionWait{
	
	private final ForumDaemon forumDaemon;
	private final ForumBoardDto board;
	private final String userId;

	private JoinBoardLambda(ForumDaemon forumDaemon, ForumBoardDto board,
			String userId) {
		this.forumDaemon = forumDaemon;
		this.board = board;
		this.userId = userId;
	}

	public static FunctionWait lambdaFactory$(ForumDaemon forumDaemon,
			ForumBoardDto board, String userId){
		return new JoinBoardLambda(forumDaemon, board, userId);
	}
	
	public Object apply(Object input) throws Exception {
		// A null String is passed on, and a non-String input throws ClassCastException.
		return forumDaemon._lambda$joinBoard$280(board, userId, (String)input);
	}
}
