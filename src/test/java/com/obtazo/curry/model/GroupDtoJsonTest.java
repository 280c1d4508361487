/*
 * Reads chat group JSON through ClientObjectMappers.getSimple() into ChatGroupDto, JoinCheckDto
 * and ChatGroupCandidateDto, and checks the helpers built on the read values. These are member
 * resolution without the caller's own uid, mapping a result-state string onto an enum with an
 * UNKNOWN fallback, and equality of the alias key used for cache lookups. JSON is written with
 * single quotes and swapped to double quotes before parsing.
 */
package com.obtazo.curry.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.model.group.ChatGroupCandidateDto;
import com.obtazo.curry.model.group.ChatGroupDto;
import com.obtazo.curry.model.group.JoinCheckDto;
import com.obtazo.curry.util.ClientObjectMappers;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * Chat group DTOs as the server sends them, read through the app's own mapper.
 */
public class GroupDtoJsonTest {

	private static <T> T read(String json, Class<T> type) throws Exception {
		return ClientObjectMappers.getSimple().readValue(json.replace('\'', '"'), type);
	}

	/**
	 * This overload is needed for generic targets such as List<ChatGroupCandidateDto>, whose
	 * element type a Class object cannot carry.
	 */
	private static <T> T read(String json, TypeReference<T> type) throws Exception {
		return ClientObjectMappers.getSimple().readValue(json.replace('\'', '"'), type);
	}

	@Test
	public void chatGroupMembersAreResolvedWithoutSelf() throws Exception {
		// The uid "me" sits between the other two, so the resolve check below shows both its
		// removal and that the remaining order is kept.
		ChatGroupDto group = read("{'topic':'t1','name':'Room','creatorUid':'u1','ownerUid':'u2','forumBoardId':'b1',"
				+ "'memberUids':['u1','me','u2'],'createTime':1700000000000,'oneToOne':false,'requireConsent':true}", ChatGroupDto.class);

		assertEquals("t1", group.getTopic());
		assertEquals("u2", group.getOwnerUid());
		assertEquals("b1", group.getForumBoardId());
		// The payload has no thumbnailUrl key, so the getter gives null rather than an empty
		// value.
		assertNull(group.getThumbnailUrl());
		assertEquals(1700000000000L, group.getCreateTime());
		assertTrue(group.isRequireConsent());
		// getMemberSize counts every uid in the payload, the caller's own included: 3, not 2.
		assertEquals(3, group.getMemberSize());
		// Given "me", resolveMemberUids returns ["u1", "u2"], the members without that uid in
		// payload order.
		assertEquals(Arrays.asList("u1", "u2"), group.resolveMemberUids("me"));
		// the result is a new list each time
		group.resolveMemberUids("me").clear();
		assertEquals(2, group.resolveMemberUids("me").size());
		// A group with no memberUids key resolves to an empty list instead of failing.
		assertTrue(read("{'topic':'t2'}", ChatGroupDto.class).resolveMemberUids("me").isEmpty());
	}

	@Test
	public void joinCheckResolvesKnownStatesAndFallsBackToUnknown() throws Exception {
		assertEquals(JoinCheckDto.ResultState.REQUIRE_CONSENT, read("{'resultState':'REQUIRE_CONSENT'}", JoinCheckDto.class).resolveResultState());
		// A state name the client doesn't know maps to UNKNOWN rather than failing to parse, and
		// so does a missing field on the next line.
		assertEquals(JoinCheckDto.ResultState.UNKNOWN, read("{'resultState':'SOMETHING_NEW'}", JoinCheckDto.class).resolveResultState());
		assertEquals(JoinCheckDto.ResultState.UNKNOWN, read("{}", JoinCheckDto.class).resolveResultState());
		// createState builds a JoinCheckDto locally that resolves the same way as one read from
		// JSON.
		assertEquals(JoinCheckDto.ResultState.JOINED, JoinCheckDto.createState(JoinCheckDto.ResultState.JOINED).resolveResultState());
	}

	@Test
	public void candidateAliasKeyEqualsAKeyBuiltLocally() throws Exception {
		List<ChatGroupCandidateDto> candidates = read("[{'accountAliasKey':{'uid':'u3','forumBoardId':'b1'},'reason':'let me in','updateTime':5}]",
				new TypeReference<List<ChatGroupCandidateDto>>() {});
		// the key is used to look aliases up in caches, so it must equal a key built locally
		assertEquals(new AccountAliasKey("u3", "b1"), candidates.get(0).getAccountAliasKey());
		// Equal keys must also hash equally, or a HashMap lookup with a key built locally would
		// miss.
		assertEquals(new AccountAliasKey("u3", "b1").hashCode(), candidates.get(0).getAccountAliasKey().hashCode());
		// forumBoardId takes part in equality, so the same uid with a null board is a different
		// key.
		assertFalse(new AccountAliasKey("u3", "b1").equals(new AccountAliasKey("u3", null)));
	}
}
