/*
 * Consumer that captures a user id and a board and, when given its Void input, calls
 * ForumDaemon._lambda$joinBoard$281 with them, returning nothing.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.Consumer;

final class JoinBoardNotifyLambda implements Consumer {
	
	private final String userId;
	private final ForumBoardDto board;

	/**
	 * userId comes before the board here, the same order used in the forwarded call.
	 */
	private JoinBoardNotifyLambda(String userId, ForumBoardDto forumBoardDto) {
		this.userId = userId;
		this.board = forumBoardDto;
	}

	public static Consumer lambdaFactory$(String userId, ForumBoardDto forumBoardDto){
		return new JoinBoardNotifyLambda(userId, forumBoardDto);
	}
	
	public void accept(Object input) throws Exception {
		ForumDaemon._lambda$joinBoard$281(userId, board, (Void)input);
	}

}
