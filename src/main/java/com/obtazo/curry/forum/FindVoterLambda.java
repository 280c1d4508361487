/*
 * Function fixed to one voterId that passes it, with each BoardVotingVoterDto input, to
 * ForumDaemon._lambda$findVoter$273 and returns that result.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.vote.BoardVotingVoterDto;
import com.obtazo.future.Function;

final class FindVoterLambda implements Function{
	private final String voterId;

	private FindVoterLambda(String voterId) {
		this.voterId = voterId;
	}

	public static Function lambdaFactory$(String voterId){
		return new FindVoterLambda(voterId);
	}

	public Object apply(Object input) throws Exception {
		// Input of any other type throws ClassCastException.
		return ForumDaemon._lambda$findVoter$273(voterId, (BoardVotingVoterDto)input);
	}

}
