/*
 * FunctionWait that captures an activity, a board, a join source and a user id when lambdaFactory$
 * is called. On apply it adds the Boolean input and forwards all five to
 * ForumDaemon._lambda$checkJoin$288, returning its result.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.FunctionWait;

final class CheckJoinLambda implements FunctionWait{
	private final IManagedActivity activity;
    private final ForumBoardDto board;
    /**
     * The join source is passed through unchanged.
     */
    private final IAnalyticsService.JoinForumBoardFrom from;
    private final String userId;
    
	private CheckJoinLambda(IManagedActivity activity, ForumBoardDto board,
			IAnalyticsService.JoinForumBoardFrom from, String userId) {
		this.activity = activity;
		this.board = board;
		this.from = from;
		this.userId = userId;
	}

	public static FunctionWait lambdaFactory$(IManagedActivity activity, ForumBoardDto board,
			IAnalyticsService.JoinForumBoardFrom from, String userId){
		return new CheckJoinLambda(activity, board, from, userId);
	}
	
	public Object apply(Object input) throws Exception {
		// Argument order must match the daemon method's parameters, with the Boolean last.
		return ForumDaemon._lambda$checkJoin$288(activity, board, from, userId, (Boolean)input);
	}

}
