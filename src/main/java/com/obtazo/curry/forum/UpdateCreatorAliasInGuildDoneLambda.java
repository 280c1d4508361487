/*
 * Function capturing a user id that, on a Void input, returns
 * ForumDaemon._lambda$updateCreatorAliasInGuild$285(userId, input).
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

final class UpdateCreatorAliasInGuildDoneLambda implements Function{
	private final String userId;

	private UpdateCreatorAliasInGuildDoneLambda(String userId) {
		this.userId = userId;
	}

	public static Function lambdaFactory$(String userId){
		return new UpdateCreatorAliasInGuildDoneLambda(userId);
	}
	
	public Object apply(Object input) throws Exception {
		// A non-null input of any type fails the Void cast with ClassCastException.
		return ForumDaemon._lambda$updateCreatorAliasInGuild$285(userId, (Void)input);
	}

}
