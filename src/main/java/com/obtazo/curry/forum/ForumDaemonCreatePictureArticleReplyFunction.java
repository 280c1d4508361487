/*
 * Captures everything a picture reply needs (account, board and article ids, text content, storage
 * key path, an article id list and a board DTO) and, once the previous step finishes, passes all
 * of it to the bound ForumDaemon's _lambda$createPictureArticleReply$233 as a FunctionWait.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.future.FunctionWait;

import java.util.List;

final class ForumDaemonCreatePictureArticleReplyFunction implements FunctionWait {
	private final ForumDaemon daemon;
	private final String accountId;
	private final String boardId;
	private final String articleId;
	private final String content;
	private final RemoteKeyPath path;
	/**
	 * The list is a raw List stored by reference, so later changes the caller makes to it can be
	 * seen when apply runs.
	 */
	private final List articleIds;
	private final ForumBoardDto dto;

	private ForumDaemonCreatePictureArticleReplyFunction(ForumDaemon daemon, String accountId, String boardId,
			String articleId, String content, RemoteKeyPath path, List articleIds, ForumBoardDto dto) {
		this.daemon = daemon;
		this.accountId = accountId;
		this.boardId = boardId;
		this.articleId = articleId;
		this.content = content;
		this.path = path;
		this.articleIds = articleIds;
		this.dto = dto;
	}

	public static FunctionWait lambdaFactory$(ForumDaemon daemon, String accountId, String boardId,
			String articleId, String content, RemoteKeyPath path, List articleIds, ForumBoardDto dto) {
		return new ForumDaemonCreatePictureArticleReplyFunction(daemon, accountId, boardId, articleId, content, path,
				articleIds, dto);
	}

	@Override
	public Object apply(Object in) throws Exception {
		// Argument order must match the daemon method exactly, with the seven captured values
		// first and the Void input last; swapping two Strings would still compile but pass the
		// wrong ids.
		return daemon._lambda$createPictureArticleReply$233(accountId, boardId, articleId, content, path, articleIds,
				dto, (Void) in);
	}
}
