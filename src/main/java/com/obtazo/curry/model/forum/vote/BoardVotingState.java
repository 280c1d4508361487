/*
 * The three outcomes BoardVotingDto.resolveState derives for a board vote.
 */
package com.obtazo.curry.model.forum.vote;

public enum BoardVotingState {
	SUCCESS, PROGRESS, FAIL
}
