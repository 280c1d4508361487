/*
 * Stateless Function that casts its input to Boolean and hands it to
 * ForumDaemon._lambda$applyBoardPromoteCode$290.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

final class ApplyBoardPromoteCodeLambda implements Function{
	/**
	 * It captures no values, so one shared instance serves every caller.
	 */
	private static final ApplyBoardPromoteCodeLambda instance = new ApplyBoardPromoteCodeLambda();

	private ApplyBoardPromoteCodeLambda(){}

	public static Function lambdaFactory$(){
		return instance;
	}

	public Object apply(Object input) throws Exception {
		return ForumDaemon._lambda$applyBoardPromoteCode$290((Boolean)input);
	}

}
