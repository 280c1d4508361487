/*
 * Feeds the ForumBoardDto from the previous step, together with a bound board id, to the static
 * ForumDaemon._lambda$editForumBoardWithoutIcon$240, taking no upload value.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.Function;

final class ForumDaemonEditForumBoardWithoutIconFunction implements Function {
	private final String boardId;

	private ForumDaemonEditForumBoardWithoutIconFunction(String boardId) {
		this.boardId = boardId;
	}

	public static Function lambdaFactory$(String boardId) {
		return new ForumDaemonEditForumBoardWithoutIconFunction(boardId);
	}

	@Override
	public Object apply(Object in) throws Exception {
		// Non-ForumBoardDto input fails with ClassCastException.
		return ForumDaemon._lambda$editForumBoardWithoutIcon$240(boardId, (ForumBoardDto) in);
	}
}
