/*
 * Reads friend and follower JSON through the app's ClientObjectMappers.getSimple() mapper into
 * FriendDto and FollowerInfoDto, and checks that the friendState string alone decides isFriend and
 * isWaitAccept. Every payload is built around the shared ACCOUNT object and written with single
 * quotes, which each read turns into double quotes before parsing.
 */
package com.obtazo.curry.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtazo.curry.model.follow.FollowerInfoDto;
import com.obtazo.curry.model.friend.FriendDto;
import com.obtazo.curry.util.ClientObjectMappers;

import org.junit.Test;

import java.util.List;

/**
 * Friend and follower DTOs as the server sends them, read through the app's own mapper.
 */
public class FriendDtoJsonTest {

	/**
	 * The same account object is nested in every payload. No value may hold an apostrophe, because
	 * every single quote becomes a double quote before parsing.
	 */
	private static final String ACCOUNT = "{'uid':'u1','nickname':'Neko','username':'neko','iconExists':true,'lastUpdateTime':9,"
			+ "'isBroadcaster':false,'currygaId':'neko01','thumbnailUrl':{'original':'o','small':'s','small2':'s2','medium':'m'}}";

	/**
	 * Turns every single quote into a double quote, then parses with the app's mapper, so a mapper
	 * setting that drops or renames a field fails here.
	 */
	private static <T> T read(String json, Class<T> type) throws Exception {
		return ClientObjectMappers.getSimple().readValue(json.replace('\'', '"'), type);
	}

	@Test
	public void friendStateDecidesWaitAcceptAndFriend() throws Exception {
		// WAIT_ACCEPT alone sets isWaitAccept. The nested account and its thumbnail map are read
		// in the same pass.
		FriendDto invited = read("{'account':" + ACCOUNT + ",'friendState':'WAIT_ACCEPT','friendStateBeforeBlock':'NONE'}", FriendDto.class);
		assertEquals("u1", invited.getAccount().getUid());
		assertEquals("neko01", invited.getAccount().getCurrygaId());
		assertEquals("s", invited.getAccount().getThumbnailUrl().getSmall());
		assertEquals("NONE", invited.getFriendStateBeforeBlock());
		assertTrue(invited.isWaitAccept());
		assertFalse(invited.isFriend());

		FriendDto friend = read("{'account':" + ACCOUNT + ",'friendState':'FRIEND'}", FriendDto.class);
		assertTrue(friend.isFriend());
		assertFalse(friend.isWaitAccept());

		// BLOCK sets neither flag, even with FRIEND as the state before the block.
		FriendDto blocked = read("{'account':" + ACCOUNT + ",'friendState':'BLOCK','friendStateBeforeBlock':'FRIEND'}", FriendDto.class);
		assertFalse(blocked.isFriend());
		assertFalse(blocked.isWaitAccept());
	}

	@Test
	public void followerInfosTellWhetherFollowedBack() throws Exception {
		// A TypeReference carries the List element type to Jackson. The second entry swaps u1 for
		// u2, and u1 occurs only in the uid field, so the entries differ only in uid and
		// following.
		List<FollowerInfoDto> followers = ClientObjectMappers.getSimple().readValue(
				("[{'account':" + ACCOUNT + ",'following':true},{'account':" + ACCOUNT.replace("u1", "u2") + ",'following':false}]").replace('\'', '"'),
				new TypeReference<List<FollowerInfoDto>>() {});
		assertEquals("u1", followers.get(0).getAccount().getUid());
		assertTrue(followers.get(0).isFollowing());
		assertEquals("u2", followers.get(1).getAccount().getUid());
		assertFalse(followers.get(1).isFollowing());
	}
}
