/*
 * Binds a board id and calls the static ForumDaemon._lambda$randomHotArticle$247 with it and the
 * List from the previous step, returning that method's result.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

import java.util.List;

final class ForumDaemonRandomHotArticleFunction implements Function {
	private final String boardId;

	private ForumDaemonRandomHotArticleFunction(String boardId) {
		this.boardId = boardId;
	}

	public static Function lambdaFactory$(String boardId) {
		return new ForumDaemonRandomHotArticleFunction(boardId);
	}

	@Override
	public Object apply(Object in) throws Exception {
		// A non-List input throws ClassCastException.
		return ForumDaemon._lambda$randomHotArticle$247(boardId, (List) in);
	}
}
