/*
 * FunctionWait capturing a board and a user id; on apply it casts the input to RemoteKeyPath and
 * returns ForumDaemon._lambda$updateCreatorAliasInGuild$284(board, userId, path).
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.future.FunctionWait;

final class UpdateCreatorAliasInGuildLambda implements FunctionWait {
	private final ForumBoardDto board;
	private final String userId;

	private UpdateCreatorAliasInGuildLambda(ForumBoardDto forumBoardDto,
			String userId) {
		this.board = forumBoardDto;
		this.userId = userId;
	}

	public static FunctionWait lambdaFactory$(ForumBoardDto forumBoardDto, String userId) {
		return new UpdateCreatorAliasInGuildLambda(forumBoardDto, userId);
	}

	public Object apply(Object input) throws Exception {
		// Only the input changes between calls, while board and userId stay fixed from
		// lambdaFactory$.
		return ForumDaemon._lambda$updateCreatorAliasInGuild$284(board, userId, (RemoteKeyPath)input);
	}

}
