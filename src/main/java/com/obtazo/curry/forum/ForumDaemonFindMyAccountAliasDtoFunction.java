/*
 * Forwards a JoinStatusVm to the static ForumDaemon._lambda$findMyAccountAliasDto$241, and because
 * it has no state, lambdaFactory$ hands out one shared instance.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.view.JoinStatusVm;
import com.obtazo.future.FunctionWait;

final class ForumDaemonFindMyAccountAliasDtoFunction implements FunctionWait {
	/**
	 * Created once when the class loads and reused on every factory call.
	 */
	private static final ForumDaemonFindMyAccountAliasDtoFunction instance = new ForumDaemonFindMyAccountAliasDtoFunction();

	private ForumDaemonFindMyAccountAliasDtoFunction() {
	}

	public static FunctionWait lambdaFactory$() {
		return instance;
	}

	@Override
	public Object apply(Object in) throws Exception {
		return ForumDaemon._lambda$findMyAccountAliasDto$241((JoinStatusVm) in);
	}
}
