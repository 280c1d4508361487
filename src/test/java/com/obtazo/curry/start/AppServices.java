package com.obtazo.curry.start;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.android.service.ChattingAndroidService;
import com.obtazo.curry.db.Dao;
import com.obtazo.curry.db.MessageDao;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.DomainMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own services as the system runs them: each is created on the first intent the app
 * starts it with (or by start) and handed every intent after, while the main looper runs. Also the
 * two-user chat set-up of the chat tests, where one app plays both users in turn.
 */
public final class AppServices {

	private final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private int startId;

	public <S extends Service> S start(Class<S> serviceClass) {
		ServiceController<S> controller = Robolectric.buildService(serviceClass).create();
		running.put(serviceClass.getName(), controller);
		return controller.get();
	}

	@SuppressWarnings("unchecked")
	public void pump() throws ClassNotFoundException {
		Application application = (Application) RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(application).getNextStartedService()) != null) {
			if (intent.getComponent() == null) {
				continue;
			}
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = running.get(name);
			if (controller == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				running.put(name, controller);
			}
			controller.get().onStartCommand(intent, 0, ++startId);
		}
	}

	public void waitFor(BooleanSupplier condition, String what) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("not reached: " + what);
			}
			pump();
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	public void destroyAll() {
		for (ServiceController<? extends Service> controller : running.values()) {
			controller.destroy();
		}
		running.clear();
	}

	/**
	 * Runs a blocking call of the app off the main thread, as the app does, while the main looper runs.
	 */
	public static <T> T inBackground(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		long deadline = System.currentTimeMillis() + 20000;
		while (!task.isDone()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("blocking call not done");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		try {
			return task.get();
		} catch (ExecutionException e) {
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Registers the receiver, then the sender, who makes a group of both and connects:
	 * {receiverUid, senderUid, topic}.
	 */
	public String[] senderWithGroup(Backend backend, String name) throws Exception {
		AppRun.registerByEmail(backend, name + "-receiver@example.com");
		String receiverUid = CurryManagers.pref.getUid();
		AppRun.registerByEmail(backend, name + "-sender@example.com");
		String senderUid = CurryManagers.pref.getUid();
		ChatGroup chatGroup = inBackground(() -> CurryManagers.chatGroupManager.createChatGroup(name, Collections.singletonList(receiverUid)));
		start(ChattingAndroidService.class);
		waitFor(() -> backend.chat().isOnline(senderUid), "sender logged in");
		return new String[] { receiverUid, senderUid, chatGroup.getTopic() };
	}

	/** The receiver's device: signed in as the receiver, without the sender's local copies. */
	public void becomeReceiver(Backend backend, String name, String receiverUid, ChatGroup chatGroup) throws Exception {
		destroyAll();
		AppRun.registerByEmail(backend, name + "-receiver@example.com");
		assertEquals(receiverUid, CurryManagers.pref.getUid());
		MessageDao messageDao = Dao.getInstance(RuntimeEnvironment.getApplication(), null, null, null).messageDao;
		for (DomainMessage message : messages(chatGroup)) {
			messageDao.delete(message.getMessageId());
		}
		// and the sender's in-memory record of the ids it has seen
		AppRun.await(CurryManagers.chattingManager.allowChatGroupReceiveOldAndDeletedMessageAgain(chatGroup.getTopic()), 10000);
		start(ChattingAndroidService.class);
		waitFor(() -> !messages(chatGroup).isEmpty(), "message stored on the receiver's device");
	}

	public static List<DomainMessage> messages(ChatGroup chatGroup) {
		return CurryManagers.chattingManager.listMessagesByChatGroup(chatGroup.getTopic(), 10, 0);
	}
}
