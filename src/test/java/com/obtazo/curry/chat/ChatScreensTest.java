/*
 * Checks the chat screens against the test backend: each test creates users, groups or messages
 * through the managers, builds real activities with Robolectric, and checks what their views show
 * or which intents they start. The helpers at the bottom read the same state the screens use:
 * messages reads a group's stored messages, titles binds every adapter position itself, and find
 * walks a view tree for the first view of a type. Each test runs without Play Services and with
 * the start permissions granted, and every service it starts is destroyed afterwards.
 */
package com.obtazo.curry.chat;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.HomeActivity;
import com.obtazo.curry.R;
import com.obtazo.curry.android.service.ChattingAndroidService;
import com.obtazo.curry.android.service.FileTransferAndroidService;
import com.obtazo.curry.chat.widget.ChatGroupSearchActivity;
import com.obtazo.curry.forum.widget.MentionSpan;
import com.obtazo.curry.group.ChatGroupInfoActivity;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.TextMessage;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppServices;
import com.obtazo.curry.start.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.obtazo.curry.start.AppServices.inBackground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the chat screens: the chats tab of home lists the groups with their last
 * message and opens them, the chat search from home's menu filters them by title, and the
 * conversation opened for a group sends what is typed.
 */
public class ChatScreensTest extends AppTest {

	/**
	 * Collects the services a test starts so stopServices can destroy them all; JUnit builds a new
	 * test object for each test, so no service outlives its test.
	 */
	private final AppServices services = new AppServices();

	/**
	 * Runs before every test, so each screen starts with Play Services absent and the start
	 * permissions already granted.
	 */
	@Before
	public void device() {
		AppRun.withoutPlayServices();
		AppRun.grantStartPermissions();
	}

	@After
	public void stopServices() {
		services.destroyAll();
	}

	/**
	 * A row shows the group's title and last message; a tap opens its conversation, its
	 * icon the group's info.
	 */
	@Test
	public void chatsTabListsGroupsAndOpensThem() throws Exception {
		// The message is sent before home is built, so the row already has a last message to show.
		String[] ids = services.senderWithGroup(backend, "weekend");
		ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(ids[2]);
		CurryManagers.chattingManager.sendTextMessage(chatGroup, "see you at noon", Collections.<String>emptyList());
		// Only this one message exists in the group here, so get(0) is the one just sent; the poll
		// ends when the server has acknowledged it.
		services.waitFor(() -> messages(chatGroup).get(0).isSendSuccess(), "send ack");

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.CreateIntent.of(application(), "test")).setup().get();
		RecyclerView groups = (RecyclerView) home.findViewById(R.id.chatGroupList);
		// The list fills asynchronously, so the test polls until a row is laid out before reading
		// child 0.
		AppRun.waitUntil(() -> groups.getChildCount() > 0);
		// The test selects no tab, so this checks the tab home starts on.
		assertEquals(HomeActivity.HomeTab.CHATS, home.getSelectedTab());
		View row = groups.getChildAt(0);
		assertEquals("weekend", text(row, R.id.itemTopicTitleTextView));
		assertEquals("see you at noon", text(row, R.id.itemTopicLastMsgTextView));

		// Started intents are read from the application's shadow and never launched, so only their
		// component and topic extra are checked.
		row.performClick();
		Intent chat = shadowOf(application()).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(chatGroup.getTopic(), chat.getStringExtra(ChattingActivity.CHAT_GROUP_TOPIC));
		// The icon has its own click target inside the row, which starts the info screen instead
		// of the conversation.
		row.findViewById(R.id.itemFriendIconImageView).performClick();
		Intent info = shadowOf(application()).getNextStartedActivity();
		assertEquals(ChatGroupInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(chatGroup.getTopic(), info.getStringExtra("CHAT_GROUP_TOPIC"));
	}

	/**
	 * Home's search item opens the chat search, which lists every group and narrows them
	 * to the titles holding what is typed, in any case; clearing it shows them all again.
	 */
	@Test
	public void chatSearchFiltersGroupsByTitle() throws Exception {
		// The first account registered becomes the friend; its uid is read from pref before the
		// second registration makes the user the current account.
		AppRun.registerByEmail(backend, "search-friend@example.com");
		String friendUid = CurryManagers.pref.getUid();
		AppRun.registerByEmail(backend, "search-me@example.com");
		// inBackground runs the creation off the main thread and returns the block's result, as
		// the later tests use to keep the created group.
		inBackground(() -> CurryManagers.chatGroupManager.createChatGroup("Picnic club", Collections.singletonList(friendUid)));
		inBackground(() -> CurryManagers.chatGroupManager.createChatGroup("office", Collections.singletonList(friendUid)));

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.CreateIntent.of(application(), "test")).setup().get();
		// The menu item is passed straight to home's handler, without opening an options menu.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.homeSearchChatsItem));
		Intent open = shadowOf(application()).getNextStartedActivity();
		assertEquals(ChatGroupSearchActivity.class.getName(), open.getComponent().getClassName());
		Activity search = Robolectric.buildActivity(ChatGroupSearchActivity.class, open).setup().get();
		RecyclerView list = (RecyclerView) search.findViewById(R.id.chatGroupList);
		// containsAll tolerates any other rows; once both titles are present, the full sorted list
		// is kept to compare against after the query is cleared.
		AppRun.waitUntil(() -> titles(list).containsAll(Arrays.asList("Picnic club", "office")));
		List<String> all = titles(list);

		SearchView searchView = find(search.getWindow().getDecorView(), SearchView.class);
		// An upper-case query against "Picnic club" checks that matching ignores case; false
		// leaves the query unsubmitted, so the list must narrow as the text changes.
		searchView.setQuery("PICNIC", false);
		AppRun.waitUntil(() -> Collections.singletonList("Picnic club").equals(titles(list)));
		// An empty query must bring back exactly the list seen before filtering.
		searchView.setQuery("", false);
		AppRun.waitUntil(() -> all.equals(titles(list)));
	}

	/**
	 * The conversation sends what is typed when send is pressed, over the chat socket, and
	 * clears the input; an empty input sends nothing.
	 */
	@Test
	public void conversationSendsTypedText() throws Exception {
		// Each uid is read from pref straight after its registration, while that account is the
		// current one.
		AppRun.registerByEmail(backend, "screens-friend@example.com");
		String friendUid = CurryManagers.pref.getUid();
		AppRun.registerByEmail(backend, "screens-me@example.com");
		String myUid = CurryManagers.pref.getUid();
		ChatGroup chatGroup = inBackground(() -> CurryManagers.chatGroupManager.createChatGroup("weekend", Collections.singletonList(friendUid)));
		// The chatting service connects the user to the chat endpoint; the test waits until the
		// backend reports the user online before touching the screen.
		services.start(ChattingAndroidService.class);
		services.waitFor(() -> backend.chat().isOnline(myUid), "logged in");

		// the conversation binds to the file-transfer service, as the system would
		FileTransferAndroidService fileTransfer = services.start(FileTransferAndroidService.class);
		// Robolectric does not bind services by itself; registering the started service's binder
		// under its component makes the activity's bindService receive that binder.
		shadowOf(application()).setComponentNameAndServiceForBindService(
				new ComponentName(application(), FileTransferAndroidService.class), fileTransfer.onBind(new Intent()));
		Activity chat = Robolectric.buildActivity(ChattingActivity.class, new ChattingActivity.CreateIntent(application(), chatGroup.getTopic())).setup().get();
		// Lets the screen's startup work run before send is pressed, so the empty-input press is
		// judged on a loaded screen.
		AppRun.settle(1000);
		// nothing typed: nothing sent
		chat.findViewById(R.id.sendMessageBtn).performClick();
		// Gives any send triggered by the empty press time to reach the store before the emptiness
		// check.
		AppRun.settle(300);
		assertTrue(messages(chatGroup).isEmpty());

		((EditText) chat.findViewById(R.id.messageInputEditText)).setText("see you at noon");
		chat.findViewById(R.id.sendMessageBtn).performClick();
		// Polls for both conditions: the message must be stored and acknowledged by the server.
		services.waitFor(() -> !messages(chatGroup).isEmpty() && messages(chatGroup).get(0).isSendSuccess(), "typed text sent and acknowledged");
		assertEquals("see you at noon", ((TextMessage) messages(chatGroup).get(0)).getContent());
		// The input must be empty again after the send.
		assertEquals("", ((EditText) chat.findViewById(R.id.messageInputEditText)).getText().toString());
	}

	/**
	 * The user sends the group a text that mentions the other member twice; in the conversation
	 * both "@name"s in its bubble are highlighted.
	 */
	@Test
	public void conversationHighlightsEachMentionOfAName() throws Exception {
		AppRun.registerByEmail(backend, "mentions-friend@example.com");
		String friendUid = CurryManagers.pref.getUid();
		// The friend's nickname is read while the friend is still the current account; the second
		// registration replaces it.
		String name = CurryManagers.pref.getNickname();
		AppRun.registerByEmail(backend, "mentions-me@example.com");
		ChatGroup chatGroup = inBackground(() -> CurryManagers.chatGroupManager.createChatGroup("lunch", Collections.singletonList(friendUid)));
		// atMentionName builds the "@name" form, and content places it at the start and once more
		// in the middle.
		String atName = TextMessage.atMentionName(name);
		String content = atName + " lunch? " + atName + " at one";
		// one name per mention typed, as the conversation sends them
		CurryManagers.chattingManager.sendTextMessage(chatGroup, content, Arrays.asList(name, name));
		services.waitFor(() -> !messages(chatGroup).isEmpty() && messages(chatGroup).get(0).isSendSuccess(), "send ack");

		FileTransferAndroidService fileTransfer = services.start(FileTransferAndroidService.class);
		shadowOf(application()).setComponentNameAndServiceForBindService(
				new ComponentName(application(), FileTransferAndroidService.class), fileTransfer.onBind(new Intent()));
		Activity chat = Robolectric.buildActivity(ChattingActivity.class, new ChattingActivity.CreateIntent(application(), chatGroup.getTopic())).setup().get();
		// The message row is built asynchronously, so layout is repeated until the bubble's text
		// view can be found.
		AppRun.layOutUntil(chat, () -> chat.findViewById(R.id.textMessageTextView) != null);
		Spanned shown = (Spanned) ((TextView) chat.findViewById(R.id.textMessageTextView)).getText();
		assertEquals(content, shown.toString());
		// The first and last occurrences are the two mentions; each must carry a MentionSpan that
		// starts and ends exactly on the @name, so a span over the whole text or over part of the
		// name fails.
		for (int at : new int[] { content.indexOf(atName), content.lastIndexOf(atName) }) {
			MentionSpan[] spans = shown.getSpans(at, at + atName.length(), MentionSpan.class);
			assertTrue("no highlight on the mention at " + at, spans.length > 0
					&& shown.getSpanStart(spans[0]) == at && shown.getSpanEnd(spans[0]) == at + atName.length());
		}
	}

	private static Application application() {
		return (Application) RuntimeEnvironment.getApplication();
	}

	/**
	 * Reads up to ten of the group's messages from offset zero; the tests treat element 0 as the
	 * message they sent.
	 */
	private static List<DomainMessage> messages(ChatGroup chatGroup) {
		return CurryManagers.chattingManager.listMessagesByChatGroup(chatGroup.getTopic(), 10, 0);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The titles of the list's rows, each bound as the list binds it, in title order. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static List<String> titles(RecyclerView list) {
		// Creates and binds a holder for each adapter position instead of reading laid-out
		// children, so rows that are not on screen still count.
		RecyclerView.Adapter adapter = list.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(row, i);
			titles.add(text(row.itemView, R.id.itemTopicTitleTextView));
		}
		// Sorting makes the comparisons independent of the adapter's order.
		Collections.sort(titles);
		return titles;
	}

	/**
	 * Depth-first search in child order that also tests the root; null when no view of the type
	 * exists.
	 */
	private static <V extends View> V find(View view, Class<V> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
