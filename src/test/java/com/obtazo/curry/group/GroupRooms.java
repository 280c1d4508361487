package com.obtazo.curry.group;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.android.service.ChattingAndroidService;
import com.obtazo.curry.android.service.FileTransferAndroidService;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.group.ChatGroupDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The chat-room tests' shared set-up: a board whose creator owns a room of it with a friend in
 * it, one app playing each user in turn (registerByEmail signs the same account in again), and
 * following the screens the app starts.
 */
final class GroupRooms {

	final String friendUid;
	final String ownerUid;
	final ForumBoardDto board;
	final String topic;

	/**
	 * Registers name-friend and name-owner; the owner makes a board (the friend joins it as
	 * "Friend") and, through the app, a room of it named name; the friend is put in the room.
	 * The owner stays signed in.
	 */
	GroupRooms(Backend backend, String name, boolean requireConsent) throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, name + "-friend@example.com");
		friendUid = CurryManagers.pref.getUid();
		AppRun.registerByEmail(backend, name + "-owner@example.com");
		ownerUid = CurryManagers.pref.getUid();
		String boardId = backend.forum().createBoard(ownerUid, "Castle Builders", "Stone by stone", "https://cdn-host.example/castle.png", "c1", null).id;
		backend.forum().join(friendUid, boardId, "Friend", null);
		board = AppRun.await(CurryManagers.forumDaemon.findForumBoardById(boardId), 10000);
		ChatGroupDto room = AppRun.await(CurryManagers.chatGroupDaemon.createForumBoardChatGroup(name, board, requireConsent, null), 10000);
		topic = room.getTopic();
		backend.topicMessages().addMember(topic, friendUid);
		AppRun.await(CurryManagers.chatGroupManager.syncChatGroupFromServerAsync(topic), 10000);
	}

	/** Runs the services the app starts that a test made runnable: the file transfers, once bound, and the chat. */
	private static AppServices services = AppServices.only();

	/**
	 * Lets activities bind the file-transfer service, and hands it and the chat service the
	 * intents the app starts them with, as the system would.
	 */
	static void bindFileTransfer() {
		services = AppServices.only(FileTransferAndroidService.class, ChattingAndroidService.class);
		FileTransferAndroidService fileTransfer = services.start(FileTransferAndroidService.class);
		shadowOf((Application) RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), FileTransferAndroidService.class), fileTransfer.onBind(new Intent()));
	}

	/** Signs name-&lt;who&gt; in (registering it the first time) and returns its uid. */
	static String signIn(Backend backend, String name, String who) throws Exception {
		AppRun.registerByEmail(backend, name + "-" + who + "@example.com");
		return CurryManagers.pref.getUid();
	}

	/** The conversation of the room. */
	static ChattingActivity conversation(String topic) throws Exception {
		bindFileTransfer();
		ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class,
				new ChattingActivity.CreateIntent(RuntimeEnvironment.getApplication(), topic)).setup().get();
		AppRun.settle(800);
		return chat;
	}

	/** Waits for the next activity the app starts, and creates and shows it. */
	static Activity next() throws Exception {
		waitFor(() -> shadowOf((Application) RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, "the next screen");
		Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/** Runs the main looper, and the services started, until condition holds. */
	static void waitFor(BooleanSupplier condition, String what) throws Exception {
		services.waitFor(condition, what);
	}

	/** Runs a blocking call of the app off the main thread, as the app does, while the main looper runs. */
	static <T> T inBackground(Callable<T> call) throws Exception {
		return services.background(call);
	}

	/**
	 * Answers the picture picker (crop screen) caller started for result as it does: with a
	 * JPEG picture.
	 */
	static void answerWithPicture(Activity caller) throws Exception {
		waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null, "the picture picker");
		Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		File picture = File.createTempFile("picked", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(caller).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	/** The row (or its clickable part) of the list under root that shows text, once it shows. */
	static View row(View root, String text) throws Exception {
		View[] found = new View[1];
		waitFor(() -> (found[0] = find(root, text)) != null, "a row showing \"" + text + "\"");
		View view = found[0];
		while (!view.hasOnClickListeners() && view.getParent() instanceof View && !(view.getParent() instanceof RecyclerView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static View find(View view, String text) {
		if (view instanceof RecyclerView) {
			view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 480, 800);
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
