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
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own services as the system runs them: each is created on the first intent the app
 * starts it with (or by start) and handed every intent after, while the main looper runs. A runner
 * made by only runs just the services it names (none: the main looper alone). Also the two-user
 * chat set-up of the chat tests, where one app plays both users in turn.
 */
public final class AppServices {

	private final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<String, ServiceController<? extends Service>>();
	/** The class names of the services run; null: every service the app starts. */
	private final Set<String> runs;
	private Application application;
	private int startId;

	/** Runs every service the app starts. */
	public AppServices() {
		this(null);
	}

	private AppServices(Set<String> runs) {
		this.runs = runs;
	}

	/** Runs only these of the services the app starts; the others are left unrun. */
	public static AppServices only(Class<?>... serviceClasses) {
		Set<String> names = new HashSet<String>();
		for (Class<?> serviceClass : serviceClasses) {
			names.add(serviceClass.getName());
		}
		return new AppServices(names);
	}

	/** The services run so far, forgotten when a test's new application replaces the last one's. */
	private Map<String, ServiceController<? extends Service>> running() {
		if (application != RuntimeEnvironment.getApplication()) {
			application = (Application) RuntimeEnvironment.getApplication();
			running.clear();
		}
		return running;
	}

	public <S extends Service> S start(Class<S> serviceClass) {
		ServiceController<S> controller = Robolectric.buildService(serviceClass).create();
		running().put(serviceClass.getName(), controller);
		return controller.get();
	}

	/** Hands intent to the service, created on its first intent. */
	@SuppressWarnings("unchecked")
	public void deliver(String serviceClassName, Intent intent) {
		ServiceController<? extends Service> controller = running().get(serviceClassName);
		if (controller == null) {
			try {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(serviceClassName), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			running.put(serviceClassName, controller);
		}
		controller.get().onStartCommand(intent, 0, ++startId);
	}

	public void pump() {
		Intent intent;
		while ((intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent() != null && (runs == null || runs.contains(intent.getComponent().getClassName()))) {
				deliver(intent.getComponent().getClassName(), intent);
			}
		}
	}

	/** Runs the main looper and the services until condition holds; fails after 25 s. */
	public void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 25000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("not reached: " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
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
	 * Runs a blocking call of the app off the main thread, as the app does, while the main looper
	 * and the services run; rethrows its error.
	 */
	public <T> T background(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		waitFor(task::isDone, "blocking call done");
		try {
			return task.get();
		} catch (ExecutionException e) {
			throw (Exception) e.getCause();
		}
	}

	/** background, with the main looper alone running. */
	public static <T> T inBackground(Callable<T> call) throws Exception {
		return only().background(call);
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
