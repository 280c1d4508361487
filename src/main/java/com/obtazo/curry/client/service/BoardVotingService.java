/*
 * Each method sends one request to a /boardVotingService path and returns a future instead of
 * blocking. Voting, creating and closing use POST, while reads use GET with caching disabled, so
 * counts, votings and voter state are fetched fresh each time. Yes or no outcomes are decoded by
 * SingleWrapperMapper into a Boolean; other responses map to DTO classes or, for the list, a
 * Jackson TypeReference.
 */
package com.obtazo.curry.client.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtazo.curry.client.mapper.SingleWrapperMapper;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.forum.BoardCategoryDto;
import com.obtazo.curry.model.forum.ForumCountry;
import com.obtazo.curry.model.forum.vote.BoardVotingCountDto;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;
import com.obtazo.curry.model.forum.vote.BoardVotingVoterDto;
import com.obtazo.future.IFuture;

import java.util.List;

/**
 * Silences the unchecked warnings from passing the raw SingleWrapperMapper where a typed mapper is
 * expected.
 */
@SuppressWarnings("unchecked")
public class BoardVotingService {

	private final RpcRestClient rpcRestClient;

	public BoardVotingService(RpcRestClient rpcRestClient) {
		this.rpcRestClient = rpcRestClient;
	}

	public IFuture<Boolean> voteAgree(String boardVotingId) {
		return rpcRestClient.executeWithFuture(b -> b
				.withPath("/boardVotingService/voteAgree")
				.withHttpPost()
				.withAddParam("boardVotingId", boardVotingId)
				.build(new SingleWrapperMapper()));
	}

	public IFuture<Boolean> voteDisagree(String boardVotingId) {
		return rpcRestClient.executeWithFuture(b -> b
				.withPath("/boardVotingService/voteDisagree")
				.withHttpPost()
				.withAddParam("boardVotingId", boardVotingId)
				.build(new SingleWrapperMapper()));
	}

	/**
	 * Only the category id is sent, so boardCategory must not be null; the ForumCountry value
	 * itself is handed to the request builder.
	 */
	public IFuture<BoardVotingDto> createVoting(String title, String description, BoardCategoryDto boardCategory, String iconUrl, ForumCountry forumCountry) {
		return rpcRestClient.executeWithFuture(b -> b
				.withPath("/boardVotingService/createVoting")
				.withHttpPost()
				.withAddParam("title", title)
				.withAddParam("description", description)
				.withAddParam("boardCategory", boardCategory.getBoardCategoryId())
				.withAddParam("iconUrl", iconUrl)
				.withAddParam("country", forumCountry)
				.build(BoardVotingDto.class));
	}

	public IFuture<BoardVotingDto> findVoting(String boardVotingId) {
		return rpcRestClient.executeWithFuture(b -> b
				.withPath("/boardVotingService/findVoting")
				.withHttpGetNoCache()
				.withAddParam("boardVotingId", boardVotingId)
				.build(BoardVotingDto.class));
	}

	public IFuture<BoardVotingCountDto> getVotingCount(String boardVotingId) {
		return rpcRestClient.executeWithFuture(b -> b
				.withPath("/boardVotingService/getVotingCount")
				.withHttpGetNoCache()
				.withAddParam("boardVotingId", boardVotingId)
				.build(BoardVotingCountDto.class));
	}

	/**
	 * startBoardVotingId and size go to the server as given; the TypeReference keeps the
	 * List<BoardVotingDto> element type, which a plain class literal would lose to erasure.
	 */
	public IFuture<List<BoardVotingDto>> listVotings(String startBoardVotingId, int size) {
		return rpcRestClient.executeWithFuture(b -> b
				.withPath("/boardVotingService/listVotings")
				.withHttpGetNoCache()
				.withAddParam("startBoardVotingId", startBoardVotingId)
				.withAddParam("size", size)
				.build(new TypeReference<List<BoardVotingDto>>() {}));
	}

	public IFuture<BoardVotingVoterDto> findVoter(String boardVotingId) {
		return rpcRestClient.executeWithFuture(b -> b
				.withPath("/boardVotingService/findVoter")
				.withHttpGetNoCache()
				.withAddParam("boardVotingId", boardVotingId)
				.build(BoardVotingVoterDto.class));
	}

	/**
	 * The server path is closeVotingByCreator, and the result is the same Boolean wrapper the vote
	 * calls return.
	 */
	public IFuture<Boolean> closeVoting(String boardVotingId) {
		return rpcRestClient.executeWithFuture(b -> b
				.withPath("/boardVotingService/closeVotingByCreator")
				.withHttpPost()
				.withAddParam("boardVotingId", boardVotingId)
				.build(new SingleWrapperMapper()));
	}

}
