/*
 * Function capturing a user id that, given a Void input, returns
 * ForumDaemon._lambda$updateAliasInGuild$283(userId, input).
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

final class UpdateAliasInGuildDoneLambda implements Function{
	private final String userId;

	private UpdateAliasInGuildDoneLambda(String userId) {
		this.userId = userId;
	}

	public static Function lambdaFactory$(String userId){
		return new UpdateAliasInGuildDoneLambda(userId);
	}
	
	public Object apply(Object input) throws Exception {
		// Only a null input passes the Void cast.
		return ForumDaemon._lambda$updateAliasInGuild$283(userId, (Void)input);
	}

}
