/*
 * Carries the account, article and board ids plus a page number, and applies them with the List
 * from the previous step to the static ForumDaemon._lambda$listArticleRepliesByArticle$243 as a
 * FunctionWait.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.FunctionWait;

import java.util.List;

final class ForumDaemonListArticleRepliesByArticleFunction implements FunctionWait {
	private final String accountId;
	private final String articleId;
	private final String boardId;
	/**
	 * Stored as a primitive int, so zero or a negative page is passed through as is, with no check
	 * here.
	 */
	private final int pageNumber;

	private ForumDaemonListArticleRepliesByArticleFunction(String accountId, String articleId, String boardId,
			int pageNumber) {
		this.accountId = accountId;
		this.articleId = articleId;
		this.boardId = boardId;
		this.pageNumber = pageNumber;
	}

	public static FunctionWait lambdaFactory$(String accountId, String articleId, String boardId,
			int pageNumber) {
		return new ForumDaemonListArticleRepliesByArticleFunction(accountId, articleId, boardId, pageNumber);
	}

	@Override
	public Object apply(Object in) throws Exception {
		// The List input comes last, after the four captured values, in the daemon method's
		// parameter order.
		return ForumDaemon._lambda$listArticleRepliesByArticle$243(accountId, articleId, boardId, pageNumber,
				(List) in);
	}
}
