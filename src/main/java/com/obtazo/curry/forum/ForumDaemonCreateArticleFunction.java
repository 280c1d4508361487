/*
 * Holds a board id and title until a ForumArticleDto arrives, then calls the bound ForumDaemon's
 * _lambda$createArticle$231 with all three and returns its result, as a FunctionWait step.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.ForumArticleDto;
import com.obtazo.future.FunctionWait;

final class ForumDaemonCreateArticleFunction implements FunctionWait {
	private final ForumDaemon daemon;
	private final String boardId;
	private final String title;

	private ForumDaemonCreateArticleFunction(ForumDaemon daemon, String boardId, String title) {
		this.daemon = daemon;
		this.boardId = boardId;
		this.title = title;
	}

	public static FunctionWait lambdaFactory$(ForumDaemon daemon, String boardId, String title) {
		return new ForumDaemonCreateArticleFunction(daemon, boardId, title);
	}

	@Override
	public Object apply(Object in) throws Exception {
		// The captured boardId and title go first and the incoming DTO goes last, matching the
		// daemon method's parameter order.
		return daemon._lambda$createArticle$231(boardId, title, (ForumArticleDto) in);
	}
}
