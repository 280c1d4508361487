/*
 * Combines a bound board id with the ForumBoardDto from the previous step in a call to the static
 * ForumDaemon._lambda$editForumBoard$239.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.Function;

final class ForumDaemonEditForumBoardDtoFunction implements Function {
	private final String boardId;

	private ForumDaemonEditForumBoardDtoFunction(String boardId) {
		this.boardId = boardId;
	}

	public static Function lambdaFactory$(String boardId) {
		return new ForumDaemonEditForumBoardDtoFunction(boardId);
	}

	@Override
	public Object apply(Object in) throws Exception {
		// Null passes the cast and is forwarded unchanged.
		return ForumDaemon._lambda$editForumBoard$239(boardId, (ForumBoardDto) in);
	}
}
