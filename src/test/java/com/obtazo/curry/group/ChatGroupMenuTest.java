/*
 * Checks a room's conversation menu end to end: each test builds a room through GroupRooms, opens
 * its conversation as the owner, picks a menu item and drives the screen it starts. Results are
 * checked both on the backend and in the phone's copy of the room held by chatGroupManager. Tests
 * that switch accounts rely on signIn order, since daemon calls act as whoever signed in last.
 * After each test the Dao singleton is cleared so the next test's application builds its own.
 */
package com.obtazo.curry.group;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.AddMemberToExistGroupActivity;
import com.obtazo.curry.chat.ChatInviteActivity;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.chat.ModifyChatGroupNameActivity;
import com.obtazo.curry.chat.SecureChatInviteActivity;
import com.obtazo.curry.db.Dao;
import com.obtazo.curry.model.message.sysevent.InviteFriendSysEvent;
import com.obtazo.curry.model.message.sysevent.SysEventMapper;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A room's owner, from the conversation's menu, renames the room,
 * opens its info and shares an invite link, adds a friend to it; the link, opened by someone
 * outside the room, shows the room and lets him in.
 */
public class ChatGroupMenuTest extends AppTest {

	/**
	 * Each test runs on a new application, as on a new app process, but the app's database access
	 * (Dao) is a process-wide singleton that would keep the first test's preferences, and so judge
	 * who is "me" in the stored rooms by whoever that test left signed in. Dropping it lets the
	 * next test's application build its own (reflection: restarting the process is no user path).
	 */
	@After
	public void dropProcessDao() throws Exception {
		// setAccessible lets the write through whatever access the field declares; null is the
		// target because INSTANCE is static.
		Field instance = Dao.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void ownerRenamesRoomAndChangesItsIconFromMenu() throws Exception {
		GroupRooms rooms = new GroupRooms(backend, "rename", false);
		ChattingActivity chat = GroupRooms.conversation(rooms.topic);
		shadowOf(chat).clickMenuItem(R.id.modifyTopicItem);
		Activity rename = GroupRooms.next();
		assertTrue(rename instanceof ModifyChatGroupNameActivity);

		((EditText) rename.findViewById(R.id.groupNameEditText)).setText("Weekend crew");
		rename.findViewById(R.id.modifyTitleBtn).performClick();
		GroupRooms.waitFor(rename::isFinishing, "renamed");
		// Both the server's copy and the phone's stored copy must carry the new name.
		assertEquals("Weekend crew", AppRun.await(CurryManagers.chatGroupDaemon.getChatGroupAsync(rooms.topic), 10000).getName());
		assertEquals("Weekend crew", CurryManagers.chatGroupManager.findChatGroupByTopic(rooms.topic).getTitle());

		// The crop screen writes the picked icon where the conversation asked, then the icon is uploaded.
		shadowOf(chat).clickMenuItem(R.id.modifyIconItem);
		// The test plays the crop screen: it takes the intent started for a result, writes the
		// picked icon itself and answers RESULT_OK.
		Intent crop = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The file name is the topic plus "_icon_temp.png", which must be where the conversation
		// reads the cropped icon.
		try (FileOutputStream out = new FileOutputStream(CurryManagers.curryFileService.getTempFile(rooms.topic + "_icon_temp.png"))) {
			// A 250 by 250 bitmap written as PNG at quality 100 is the picked icon.
			Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(chat).receiveResult(crop, Activity.RESULT_OK, new Intent());
		String[] icon = new String[1];
		// The array keeps the last URL read inside the lambda for the assertions below; the wait
		// ends when the phone's stored thumbnail URL is no longer empty.
		GroupRooms.waitFor(() -> !(icon[0] = CurryManagers.chatGroupManager.findChatGroupByTopic(rooms.topic).getThumbnailUrl().getOriginal()).isEmpty(),
				"the icon the server keeps");
		// Strips scheme, host and first path segment, as in the board test, to reach the storage
		// key.
		assertTrue(icon[0], backend.s3().content(icon[0].replaceFirst("^http://[^/]+/[^/]+/", "")) != null);
	}

	@Test
	public void infoShowsRoomBoardAndMembers() throws Exception {
		GroupRooms rooms = new GroupRooms(backend, "info", false);
		ChattingActivity chat = GroupRooms.conversation(rooms.topic);
		shadowOf(chat).clickMenuItem(R.id.aboutItem);
		Activity info = GroupRooms.next();
		assertTrue(String.valueOf(info), info instanceof ChatGroupInfoActivity);
		// The board's name loads after the screen shows, so it is awaited rather than read once.
		GroupRooms.waitFor(() -> "Castle Builders".equals(((TextView) info.findViewById(R.id.categoryTextView)).getText().toString()), "the room's board");
		assertEquals("info", ((TextView) info.findViewById(R.id.guildNameTextView)).getText().toString());
		String members = ((TextView) info.findViewById(R.id.chatGroupMembersTitle)).getText().toString();
		// The members title ends with the count in parentheses, here the room's two members.
		assertTrue(members, members.endsWith("(2)"));
	}

	/**
	 * With the room's info open, the owner lets in someone who asked to join, and the friend in the
	 * room then invites him to be friends: the member rows then list the newcomer as well.
	 */
	@Test
	public void infoListsMemberLetInWhileOpen() throws Exception {
		GroupRooms rooms = new GroupRooms(backend, "grow", true);
		// The newcomer signs in first to get his uid, joins the board and asks as himself; the
		// owner then signs back in to manage.
		String newcomerUid = GroupRooms.signIn(backend, "grow", "newcomer");
		backend.forum().join(newcomerUid, rooms.board.getId(), "Newcomer", null);
		AppRun.await(CurryManagers.chatGroupDaemon.askJoin(rooms.topic, "let me in"), 10000);
		GroupRooms.signIn(backend, "grow", "owner");
		ChattingActivity chat = GroupRooms.conversation(rooms.topic);
		shadowOf(chat).clickMenuItem(R.id.aboutItem);
		Activity info = GroupRooms.next();
		RecyclerView members = (RecyclerView) info.findViewById(R.id.chatGroupMembersRecyclerView);
		// Waits until the friend's row is laid out, so the list is known to be drawn before the
		// newcomer arrives.
		AppRun.layOutUntil(info, () -> AppRun.visibleTexts(members).contains("Friend"));

		AppRun.await(CurryManagers.chatGroupDaemon.agreeAskingJoin(rooms.topic, newcomerUid), 10000);
		// The phone's copy must include the newcomer before the event is posted.
		GroupRooms.waitFor(() -> CurryManagers.chatGroupManager.findChatGroupByTopic(rooms.topic).containsMember(newcomerUid, rooms.ownerUid),
				"the newcomer in the room on the phone");
		// An InviteFriendSysEvent naming the friend is encoded with SysEventMapper and queued for
		// the owner; the wait ends when the owner's phone has taken it.
		backend.offlineSysEvents().post(rooms.ownerUid, SysEventMapper.INSTANCE.encodeStrict(new InviteFriendSysEvent(rooms.friendUid, "Friend")));
		GroupRooms.waitFor(() -> backend.offlineSysEvents().waitingCount(rooms.ownerUid) == 0, "the invite received");
		AppRun.layOutUntil(info, () -> AppRun.visibleTexts(members).contains("Newcomer"));
		// Counts laid-out rows, so all three members must fit on screen.
		assertEquals(3, members.getChildCount());
	}

	@Test
	public void ownerAddsFriendToRoom() throws Exception {
		GroupRooms rooms = new GroupRooms(backend, "add", false);
		// The newcomer signs in only to get his uid, then the owner adds him as a friend, making
		// him the one friend the add screen lists.
		String newcomerUid = GroupRooms.signIn(backend, "add", "newcomer");
		GroupRooms.signIn(backend, "add", "owner");
		GroupRooms.inBackground(() -> {
			CurryManagers.friendManager.addFriend(newcomerUid);
			return null;
		});

		// The add screen is started directly with the room's topic and a member count, without
		// going through the menu.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMemberToExistGroupActivity.class);
		intent.putExtra(AddMemberToExistGroupActivity.KEY_TOPIC, rooms.topic);
		intent.putExtra(AddMemberToExistGroupActivity.KEY_MEMBERS, 1);
		Activity add = Robolectric.buildActivity(AddMemberToExistGroupActivity.class, intent).setup().get();
		ListView friends = (ListView) add.findViewById(R.id.addMemberToExistGroupListView);
		GroupRooms.waitFor(() -> friends.getAdapter() != null && !friends.getAdapter().isEmpty(), "the friends");
		assertEquals(1, friends.getAdapter().getCount());
		// A row built by the adapter is passed as the clicked view, then confirming adds the
		// checked friend.
		friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
		add.findViewById(R.id.confirmAddMemberBtn).performClick();
		GroupRooms.waitFor(add::isFinishing, "members added");
		assertTrue(backend.topicMessages().isMember(rooms.topic, newcomerUid));
		assertTrue(CurryManagers.chatGroupManager.findChatGroupByTopic(rooms.topic).containsMember(newcomerUid, rooms.ownerUid));
	}

	@Test
	public void sharedInviteLinkLetsOutsiderJoin() throws Exception {
		GroupRooms rooms = new GroupRooms(backend, "invite", false);
		ChattingActivity chat = GroupRooms.conversation(rooms.topic);
		shadowOf(chat).clickMenuItem(R.id.inviteItem);
		// peek leaves the intent in place; getNextStartedActivity then takes it.
		GroupRooms.waitFor(() -> shadowOf((Application) RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, "the share chooser");
		Intent chooser = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		String url = text.substring(text.indexOf("https://share.example/c/")).split("\\s")[0];

		// An outsider who is on the board opens the link, sees the room and joins it.
		String outsiderUid = GroupRooms.signIn(backend, "invite", "outsider");
		backend.forum().join(outsiderUid, rooms.board.getId(), "Outsider", null);
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolving a browsable VIEW intent through the package manager checks that the manifest
		// routes the link to SecureChatInviteActivity.
		assertEquals(SecureChatInviteActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		Activity link = Robolectric.buildActivity(SecureChatInviteActivity.class, view).setup().get();
		// The link screen hands over to ChatInviteActivity and finishes itself.
		Activity invite = GroupRooms.next();
		assertTrue(String.valueOf(invite), invite instanceof ChatInviteActivity);
		assertTrue(link.isFinishing());
		assertEquals("invite", ((TextView) invite.findViewById(R.id.chatName)).getText().toString());
		invite.findViewById(R.id.joinChat).performClick();
		GroupRooms.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowAlertDialog.getLatestDialog().isShowing(), "the join question");
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Membership is awaited on the backend before the conversation screen is expected.
		GroupRooms.waitFor(() -> backend.topicMessages().isMember(rooms.topic, outsiderUid), "joined");
		Activity joined = GroupRooms.next();
		assertTrue(String.valueOf(joined), joined instanceof ChattingActivity);
	}
}
