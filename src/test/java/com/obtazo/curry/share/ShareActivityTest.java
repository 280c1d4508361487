/*
 * Tests that drive ShareActivity as the target of another app's ACTION_SEND. open first checks
 * that the manifest's filter resolves the intent to ShareActivity, then makes it explicit and
 * builds the activity. The chat test registers a friend and then the sharer, creates a group in
 * the background and starts the chatting service through services. It then picks the group's row
 * on the second tab and sends with the menu item. The board test clicks the first row of the first
 * page and answers the editor's result. The bit.ly API URL points at the test backend for the
 * whole class, and services is torn down after each test.
 */
package com.obtazo.curry.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.android.service.ChattingAndroidService;
import com.obtazo.curry.forum.CreateArticleActivity;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.TextMessage;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppServices;
import com.obtazo.curry.start.AppTest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.BitlyApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another app shares a link (ACTION_SEND, text/plain) and the user picks where it goes in
 * ShareActivity: a chat room, where it is sent as a text with its subject and the link shortened
 * by bit.ly, or a joined board, whose article editor opens with the share.
 */
public class ShareActivityTest extends AppTest {

	private final AppServices services = new AppServices();

	@BeforeClass
	public static void setUpBackend() throws Exception {
		// Set once before any test, so every bit.ly request from the app goes to the test backend.
		System.setProperty(BitlyApi.API_URL_PROPERTY, backend.bitly().apiUrl());
	}

	@After
	public void stopServices() {
		services.destroyAll();
	}

	@Test
	public void linkSharedToAChatIsSentWithItsSubjectAndShortened() throws Exception {
		AppRun.registerByEmail(backend, "friend@example.com");
		// The friend's uid is taken before the second registration signs the sharer in instead.
		String friendUid = CurryManagers.pref.getUid();
		AppRun.registerByEmail(backend, "sharer@example.com");
		// Runs createChatGroup off the main thread and hands back the group that later holds the
		// message.
		ChatGroup chatGroup = AppServices.inBackground(() -> CurryManagers.chatGroupManager.createChatGroup("Riders", Collections.singletonList(friendUid)));
		services.start(ChattingAndroidService.class);
		// Sending needs the chat connection, so the test waits until the backend sees the sharer
		// online.
		services.waitFor(() -> backend.chat().isOnline(CurryManagers.pref.getUid()), "signed in to the chat endpoint");

		ShareActivity share = open(linkShare("Dragons", "https://example.com/dragons"));
		ViewPager pager = (ViewPager) share.findViewById(R.id.viewPager);
		((TabLayout) share.findViewById(R.id.tabLayout)).getTabAt(1).select();
		// The second page and its list fill in asynchronously, so the test waits until the page
		// exists and its adapter has rows.
		AppRun.waitUntil(() -> pager.getChildCount() > 1 && ((RecyclerView) pager.getChildAt(1).findViewById(R.id.recyclerView)).getAdapter() != null
				&& ((RecyclerView) pager.getChildAt(1).findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
		RecyclerView chats = (RecyclerView) pager.getChildAt(1).findViewById(R.id.recyclerView);
		// Only the one group made above can be listed.
		assertEquals(1, chats.getAdapter().getItemCount());
		row(chats, 0).performClick();
		// clickMenuItem returns true only when the activity handled the send item.
		assertTrue(shadowOf(share).clickMenuItem(R.id.sendItem));
		services.waitFor(() -> share.isFinishing(), "share sent");

		assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
		assertEquals("Shared", ShadowToast.getTextOfLatestToast());
		// Waits until the message is stored locally and acknowledged by the server, not merely
		// queued.
		services.waitFor(() -> !AppServices.messages(chatGroup).isEmpty() && AppServices.messages(chatGroup).get(0).isSendSuccess(), "message acknowledged");
		String sent = ((TextMessage) AppServices.messages(chatGroup).get(0)).getContent();
		// The text is the subject, a space and a short link under the backend's bit.ly URL, so the
		// original link has been replaced.
		assertTrue(sent, sent.startsWith("Dragons " + backend.bitly().apiUrl() + "/"));
	}

	@Test
	public void linkSharedToABoardOpensItsEditorOnlyForALink() throws Exception {
		AppRun.registerByEmail(backend, "reader@example.com");
		// The board is created by another uid and then joined, so it is the one board in the
		// sharer's list.
		String boardId = backend.forum().createBoard("owner-uid", "Dragon Riders", "Wings", null, "c1", null).id;
		backend.forum().join(CurryManagers.pref.getUid(), boardId, "Rider", null);

		// Plain text without a link is not an article the board takes.
		ShareActivity plain = open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "no link here"));
		// With no link in the text, clicking the board opens no editor and the share stays open.
		row(guilds(plain), 0).performClick();
		AppRun.settle(200);
		assertNull(shadowOf(plain).getNextStartedActivityForResult());
		assertFalse(plain.isFinishing());

		Intent link = linkShare("Dragons", "Look https://example.com/dragons");
		ShareActivity share = open(link);
		RecyclerView guilds = guilds(share);
		assertEquals(1, guilds.getAdapter().getItemCount());
		row(guilds, 0).performClick();
		ShadowActivity.IntentForResult editor = shadowOf(share).getNextStartedActivityForResult();
		assertEquals(CreateArticleActivity.class.getName(), editor.intent.getComponent().getClassName());
		// The editor is told which board, by the id created above.
		assertEquals(boardId, CreateArticleActivity.CreateIntent.getBoardDto(editor.intent.getExtras()).getId());
		Intent shared = (Intent) editor.intent.getParcelableExtra("SHARE_INTENT");
		// The share intent is passed on whole, with its text unchanged.
		assertEquals("Look https://example.com/dragons", shared.getStringExtra(Intent.EXTRA_TEXT));

		// The article is posted: the share is done.
		shadowOf(share).receiveResult(editor.intent, Activity.RESULT_OK, null);
		AppRun.settle(200);
		// Finishing is driven only by the editor's OK result.
		assertTrue(share.isFinishing());
	}

	private static Intent linkShare(String subject, String text) {
		return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
	}

	/** The other app's share: the system offers ShareActivity for it by the manifest's filter. */
	private static ShareActivity open(Intent share) throws Exception {
		Application application = (Application) RuntimeEnvironment.getApplication();
		// The share must resolve to ShareActivity through the manifest, the way the system offers
		// it to another app.
		assertEquals(ShareActivity.class.getName(), application.getPackageManager().resolveActivity(share, 0).activityInfo.name);
		// Made explicit afterwards so Robolectric can build that exact activity from it.
		share.setClassName(application, ShareActivity.class.getName());
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		// One second lets both pages load their lists before the test reads rows.
		AppRun.settle(1000);
		return activity;
	}

	/** The boards page, the first. */
	private static RecyclerView guilds(ShareActivity share) {
		// The pager's first child is the boards page.
		ViewPager pager = (ViewPager) share.findViewById(R.id.viewPager);
		return (RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerView);
	}

	/** The row at position, laid out as the list shows it. */
	private static View row(RecyclerView list, int position) {
		// Measuring and laying out the list at 480 by 2000 px makes it create view holders.
		// Without this, findViewHolderForAdapterPosition returns null, and a row past the first
		// 2000 px would still have none.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}
}
