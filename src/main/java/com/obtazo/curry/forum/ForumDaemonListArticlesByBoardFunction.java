/*
 * Passes a bound board id and the List from the previous stage to the static
 * ForumDaemon._lambda$listArticlesByBoard$244 and returns its result.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

import java.util.List;

final class ForumDaemonListArticlesByBoardFunction implements Function {
	private final String boardId;

	private ForumDaemonListArticlesByBoardFunction(String boardId) {
		this.boardId = boardId;
	}

	public static Function lambdaFactory$(String boardId) {
		return new ForumDaemonListArticlesByBoardFunction(boardId);
	}

	@Override
	public Object apply(Object in) throws Exception {
		// Only the List type is checked here, not its elements.
		return ForumDaemon._lambda$listArticlesByBoard$244(boardId, (List) in);
	}
}
