package com.obtazo.curry.chat;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.client.SyntaxErrorException;
import com.obtazo.curry.model.group.ChatGroupDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppServices;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.obtazo.curry.start.AppServices.inBackground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The chat-group rules the conversation jobs rest on, through the app's ChatGroupService against
 * the backend: a one-to-one group is found again rather than made twice, a group needs a name,
 * and only members read a group.
 */
public class ChatGroupRulesTest extends AppTest {

	@Test
	public void groupsOfMembersOnly() throws Exception {
		AppRun.registerByEmail(backend, "friend@example.com");
		String friendUid = CurryManagers.pref.getUid();
		AppRun.registerByEmail(backend, "me@example.com");
		String myUid = CurryManagers.pref.getUid();

		List<ChatGroupDto> first = inBackground(() -> CurryManagers.chatGroupService.findOrCreateOneToOneGroups(Collections.singletonList(friendUid)));
		List<ChatGroupDto> again = inBackground(() -> CurryManagers.chatGroupService.findOrCreateOneToOneGroups(Collections.singletonList(friendUid)));
		assertEquals(first.get(0).getTopic(), again.get(0).getTopic());
		assertTrue(first.get(0).isOneToOne());

		ChatGroupDto multi = inBackground(() -> CurryManagers.chatGroupService.createChatGroup("trip", Arrays.asList(friendUid)));
		assertEquals("trip", multi.getName());
		assertEquals(myUid, multi.getOwnerUid());
		List<ChatGroupDto> multis = inBackground(() -> CurryManagers.chatGroupService.listMultiChatGroups());
		assertEquals(1, multis.size());
		assertEquals(multi.getTopic(), multis.get(0).getTopic());

		// A group without a name is refused.
		try {
			inBackground(() -> CurryManagers.chatGroupService.createChatGroup(" ", Arrays.asList(friendUid)));
			fail("a blank name must be refused");
		} catch (Exception expected) {
			// the app maps any refusal of the call to an AsyncException
			assertTrue(expected.toString(), expected instanceof com.obtazo.curry.client.AsyncException);
		}

		// A stranger's group cannot be read.
		AppRun.registerByEmail(backend, "stranger@example.com");
		try {
			inBackground(() -> CurryManagers.chatGroupService.getChatGroup(multi.getTopic()));
			fail("a non-member must not read the group");
		} catch (SyntaxErrorException expected) {
			// getChatGroup maps the server's domain error to SyntaxErrorException
		}
	}
}
