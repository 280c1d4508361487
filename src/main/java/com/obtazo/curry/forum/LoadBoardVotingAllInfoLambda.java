/*
 * Function that casts its input to List and returns ForumDaemon._lambda$loadBoardVotingAllInfo$272
 * of it.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

import java.util.List;

final class LoadBoardVotingAllInfoLambda implements Function{
	/**
	 * It captures nothing, so one instance serves all callers.
	 */
	private static final LoadBoardVotingAllInfoLambda instance = new LoadBoardVotingAllInfoLambda();

	private LoadBoardVotingAllInfoLambda(){}

	public static Function lambdaFactory$(){
		return instance;
	}

	public Object apply(Object input) throws Exception {
		return ForumDaemon._lambda$loadBoardVotingAllInfo$272((List) input);
	}

}
