/*
 * FunctionWait keeping a board and a user id that, given a RemoteKeyPath input, returns
 * ForumDaemon._lambda$updateAliasInGuild$282(board, userId, path).
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.future.FunctionWait;

final class UpdateAliasInGuildLambda implements FunctionWait {
	
	private final ForumBoardDto board;
	private final String userId;

	/**
	 * The parameter forumBoardDto is stored as board, which is the first argument of the forwarded
	 * call.
	 */
	private UpdateAliasInGuildLambda(ForumBoardDto forumBoardDto, String userId) {
		this.board = forumBoardDto;
		this.userId = userId;
	}

	public static FunctionWait lambdaFactory$(ForumBoardDto forumBoardDto, String userId){
		return new UpdateAliasInGuildLambda(forumBoardDto, userId);
	}
	
	
	public Object apply(Object input) throws Exception {
		return ForumDaemon._lambda$updateAliasInGuild$282(board, userId, (RemoteKeyPath)input);
	}

}
