/*
 * Runs the forward flow end to end. Two accounts are registered; the second, signed in last,
 * creates two groups with the first, logs into chat through ChattingAndroidService and sends a
 * text in one group. ForwardActivity is then opened on that message. The test picks the target row
 * by its title in the activity's list and clicks the send menu item, waiting for the backend's
 * acknowledgement.
 */
package com.obtazo.curry.chat;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.android.service.ChattingAndroidService;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.TextMessage;
import com.obtazo.curry.share.ForwardActivity;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppServices;
import com.obtazo.curry.start.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static com.obtazo.curry.start.AppServices.inBackground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The forward item of a message (MSG_UID, MSG_FROM) opens ForwardActivity over the user's
 * chats; sending with none picked sends nothing, and with one picked the message is sent again
 * there.
 */
public class ChatForwardTest extends AppTest {

	private final AppServices services = new AppServices();

	@After
	public void stopServices() {
		services.destroyAll();
	}

	@Test
	public void forwardsTheMessageToThePickedChat() throws Exception {
		AppRun.registerByEmail(backend, "forward-friend@example.com");
		// Registering switches the signed-in account, so each uid is read right after its own
		// registration; the app ends up signed in as the second.
		String friendUid = CurryManagers.pref.getUid();
		AppRun.registerByEmail(backend, "forward-me@example.com");
		String myUid = CurryManagers.pref.getUid();
		ChatGroup from = inBackground(() -> CurryManagers.chatGroupManager.createChatGroup("family", Collections.singletonList(friendUid)));
		ChatGroup to = inBackground(() -> CurryManagers.chatGroupManager.createChatGroup("climbing", Collections.singletonList(friendUid)));
		services.start(ChattingAndroidService.class);
		// Waits until the backend counts this uid as online before sending.
		services.waitFor(() -> backend.chat().isOnline(myUid), "logged in");
		CurryManagers.chattingManager.sendTextMessage(from, "meet at the wall", Collections.<String>emptyList());
		// Index 0 is the only message in the group at this point.
		services.waitFor(() -> AppServices.messages(from).get(0).isSendSuccess(), "sent");

		Application app = (Application) RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, ForwardActivity.class);
		// The activity is told which message to forward by its id.
		intent.putExtra("MSG_UID", AppServices.messages(from).get(0).getMessageId());
		intent.putExtra("MSG_FROM", "message_long_click");
		ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
		// Lets the activity load and show the chats before the menu is used.
		AppRun.settle(500);

		// nothing picked: nothing is sent
		shadowOf(forward).clickMenuItem(R.id.sendItem);
		AppRun.settle(300);
		assertTrue(AppServices.messages(to).isEmpty());
		// Still open: an empty send does not close the screen.
		assertFalse(forward.isFinishing());

		RecyclerView list = (RecyclerView) forward.findViewById(R.id.recyclerView);
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			list.scrollToPosition(i);
			list.measure(0, 0);
			// Scrolling to the row and forcing a measure and layout makes the RecyclerView bind a
			// view holder at that position; without it findViewHolderForAdapterPosition can return
			// null.
			list.layout(0, 0, 1000, 2000);
			View row = list.findViewHolderForAdapterPosition(i).itemView;
			if ("climbing".equals(((TextView) row.findViewById(R.id.itemTopicTitleTextView)).getText().toString())) {
				// Clicking the row whose title is climbing picks that chat.
				row.performClick();
			}
		}
		shadowOf(forward).clickMenuItem(R.id.sendItem);
		services.waitFor(() -> !AppServices.messages(to).isEmpty() && AppServices.messages(to).get(0).isSendSuccess(), "forwarded and acknowledged");
		assertEquals("meet at the wall", ((TextMessage) AppServices.messages(to).get(0)).getContent());
		// Forwarding adds nothing to the source group, which still holds its one message.
		assertEquals(1, AppServices.messages(from).size());
		// The screen closes after a successful forward.
		services.waitFor(forward::isFinishing, "forward screen closed");
	}
}
