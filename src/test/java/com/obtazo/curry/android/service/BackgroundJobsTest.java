/*
 * These tests drive the app's background entry points with the broadcasts the system would send
 * and then check, through Robolectric shadows, which service intents the app started or what it
 * stored. Most tests register an account against the backend first. The install-referrer test does
 * not, because it calls its receiver directly. The helpers empty the application's started-service
 * queue before and after each trigger, so only the intents that trigger caused are counted. Work
 * that finishes off the main thread is awaited by idling the main looper in 20 ms steps until a
 * wall-clock deadline passes.
 */
package com.obtazo.curry.android.service;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.c2dm.C2DMessaging;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;
import com.obtazo.curry.storage.CurryFileService;
import com.obtazo.curry.tongzhi.TongZhiEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push registration and push messages through the app's GCM receiver,
 * restart after boot, the nightly backup alarm, the launcher badge and the install referrer, from the broadcast the system
 * (or the C2DM stand-in) sends, against the backend stand-in.
 */
public class BackgroundJobsTest extends AppTest {

	/**
	 * Casting to Application lets shadowOf return the application shadow, which holds the queues
	 * of started services and sent broadcasts.
	 */
	private static Application app() {
		return (Application) RuntimeEnvironment.getApplication();
	}

	private static List<Intent> startedServices() {
		List<Intent> intents = new ArrayList<Intent>();
		Intent intent;
		// getNextStartedService removes each intent it returns, so this loop leaves the queue
		// empty. Calling the helper and ignoring its result therefore discards earlier starts.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			intents.add(intent);
		}
		return intents;
	}

	/**
	 * Sends data as a push to the registration id the backend holds for the signed-in uid, runs
	 * the main looper so the receiver handles it, and returns the single service intent that
	 * resulted. Zero or several starts fail the test. It relies on the registration id having
	 * reached the backend, which the first test waits for before its first call.
	 */
	private static Intent pushed(Bundle data) {
		// Drain first so that starts made before this push are not counted.
		startedServices();
		assertTrue(C2DMessaging.send(app(), backend.push().registrationIdOf(CurryManagers.pref.getUid()), data));
		ShadowLooper.idleMainLooper();
		List<Intent> started = startedServices();
		assertEquals(1, started.size());
		return started.get(0);
	}

	@Test
	public void pushRegistrationReachesServerAndPushesStartTheirServices() throws Exception {
		AppRun.registerByEmail(backend, "push@example.com");
		String uid = CurryManagers.pref.getUid();
		// Creating and starting the chat service is what leads to the push registration this loop
		// waits for.
		ServiceController<ChattingAndroidService> chatting = Robolectric.buildService(ChattingAndroidService.class).create();
		chatting.startCommand(0, 1);
		// Registration completes asynchronously, so the loop polls for up to 20 s and idles the
		// main looper each round so that posted callbacks run.
		long deadline = System.currentTimeMillis() + 20000;
		while (backend.push().registrationIdOf(uid) == null) {
			assertTrue("registration id not sent to the server", System.currentTimeMillis() < deadline);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}

		// A bundle with follower fields and no type is expected to reach ReceiveGcmIntentService
		// as FOLLOWER_ADDED, with the nickname copied as an extra.
		Bundle follower = new Bundle();
		follower.putString("followerUid", "u-follower");
		follower.putString("followerNickname", "Fan");
		Intent intent = pushed(follower);
		assertEquals(ReceiveGcmIntentService.class.getName(), intent.getComponent().getClassName());
		assertEquals("FOLLOWER_ADDED", intent.getAction());
		assertEquals("Fan", intent.getStringExtra("followerNickname"));

		Bundle digest = new Bundle();
		digest.putString("type", "FORUM_MENTION_DIGEST");
		digest.putString("replierNickname", "Bob");
		digest.putString("boardId", "b1");
		digest.putString("articleId", "a1");
		intent = pushed(digest);
		assertEquals("FORUM_MENTION_DIGEST", intent.getAction());
		// The digest's separate fields come back as one serialized ArticleReplier that carries the
		// articleId.
		assertEquals("a1", ((com.obtazo.curry.forum.model.article.ArticleReplier) intent.getSerializableExtra("ArticleReplier")).getArticleId());

		Bundle sysEvent = new Bundle();
		sysEvent.putString("type", "SYS_EVENT");
		intent = pushed(sysEvent);
		assertEquals(ChattingAndroidService.ACTION_RETRIEVE_OFFLINE_SYS_EVENT, intent.getAction());

		// An empty bundle, which has none of the fields above, goes to the chat service to fetch
		// unreceived messages.
		intent = pushed(new Bundle());
		assertEquals(ChattingAndroidService.class.getName(), intent.getComponent().getClassName());
		assertEquals(ChattingAndroidService.ACTION_RETRIEVE_UNRECEIVED_MESSAGE, intent.getAction());

		// a REGISTRATION without an id (a failed registration) tells nobody
		shadowOf(app()).clearBroadcastIntents();
		// The category is the app's package name, as the receiver expects, but there is no
		// registration id extra.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app().getPackageName()));
		ShadowLooper.idleMainLooper();
		// Every queued broadcast is checked, so any PushMessagingEvent at all fails the test.
		for (Intent broadcast : shadowOf(app()).getBroadcastIntents()) {
			assertFalse(PushMessagingEvent_ACTION.equals(broadcast.getAction()));
		}
		chatting.destroy();
	}

	private static final String PushMessagingEvent_ACTION = com.obtazo.curry.PushMessagingEvent.ACTION_NAME;

	@Test
	public void bootRestartsTheChatServiceOfARegisteredUser() throws Exception {
		AppRun.registerByEmail(backend, "boot@example.com");
		// Drain before the boot broadcast so that exactly one start can be asserted afterwards.
		startedServices();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		List<Intent> started = startedServices();
		assertEquals(1, started.size());
		assertEquals(ChattingAndroidService.class.getName(), started.get(0).getComponent().getClassName());
	}

	@Test
	public void nightlyBackupAlarmKeepsTheTwoNewestBackups() throws Exception {
		AppRun.registerByEmail(backend, "backup@example.com");
		String uid = CurryManagers.pref.getUid();
		CurryFileService files = CurryManagers.curryFileService;
		List<File> old = new ArrayList<File>();
		// Four backups dated and last-modified at days 1 to 4 after the epoch (day * 86400000 ms).
		// old.get(0) is the oldest and old.get(3) the newest.
		for (int day = 1; day <= 4; day++) {
			File backup = files.getSqliteBackupFile(uid, new Date(day * 86400000L));
			backup.getParentFile().mkdirs();
			assertTrue(backup.createNewFile());
			backup.setLastModified(day * 86400000L);
			old.add(backup);
		}
		ServiceController<ChattingAndroidService> chatting = Robolectric.buildService(ChattingAndroidService.class).create();
		AlarmManager alarmManager = (AlarmManager) app().getSystemService(android.content.Context.ALARM_SERVICE);
		// Creating the service schedules the backup alarm. Its PendingIntent's saved intent is
		// read back and delivered by hand below, in place of AlarmManager.
		Intent alarm = shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(ChattingAndroidService.ACTION_BACKUP, alarm.getAction());

		chatting.get().onStartCommand(alarm, 0, 1);
		long deadline = System.currentTimeMillis() + 20000;
		// Pruning runs asynchronously, so the loop waits for the second-oldest file to go. After
		// that, days 1 and 2 must be gone and days 3 and 4 still listed.
		while (old.get(1).exists()) {
			assertTrue("old backups not pruned", System.currentTimeMillis() < deadline);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		Collection<File> kept = files.listAllBackups(uid);
		assertFalse(old.get(0).exists());
		assertTrue(kept.contains(old.get(2)) && kept.contains(old.get(3)));
		// The same 20 s deadline also covers the service's login to the chat endpoint.
		while (!backend.chat().isOnline(uid)) {
			assertTrue("not logged in", System.currentTimeMillis() < deadline);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		chatting.destroy();
	}

	@Test
	public void launcherBadgeSumsCountsAndStopsAt99() throws Exception {
		AppRun.registerByEmail(backend, "badge@example.com");
		startedServices();
		// A REMAIN_COUNT_CHANGED event with 150 is expected to start BadgeIntentService exactly
		// once.
		Intent event = new Intent(TongZhiEvent.ACTION_NAME);
		event.putExtra("com.obtazo.curry.KEY_EVENT_CODE", TongZhiEvent.REMAIN_COUNT_CHANGED);
		event.putExtra(TongZhiEvent.REMAIN_COUNT, 150);
		app().sendBroadcast(event);
		ShadowLooper.idleMainLooper();
		List<Intent> started = startedServices();
		assertEquals(1, started.size());
		assertEquals(BadgeIntentService.class.getName(), started.get(0).getComponent().getClassName());

		shadowOf(app()).clearBroadcastIntents();
		// The service is built from the started intent, and onHandleIntent runs on the test thread
		// instead of a worker thread.
		ServiceController<BadgeIntentService> badge = Robolectric.buildService(BadgeIntentService.class, started.get(0)).create();
		badge.get().onHandleIntent(started.get(0));
		Integer count = null;
		long deadline = System.currentTimeMillis() + 10000;
		// Each round rescans every queued broadcast, so the last BADGE_COUNT_UPDATE wins. If none
		// arrives within 10 s, count stays null and the assertion fails. The 150 sent must come
		// out as 99.
		while (count == null && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			for (Intent broadcast : shadowOf(app()).getBroadcastIntents()) {
				if ("android.intent.action.BADGE_COUNT_UPDATE".equals(broadcast.getAction())) {
					count = broadcast.getIntExtra("badge_count", -1);
				}
			}
			Thread.sleep(20);
		}
		assertEquals(Integer.valueOf(99), count);
		badge.destroy();
	}

	@Test
	public void installReferrerIsKept() throws Exception {
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
		referrer.putExtra("referrer", "utm_source=friend&utm_medium=invite");
		// The receiver is called directly with no broadcast and no registered account.
		new InstallReferrerReceiver().onReceive(app(), referrer);
		assertEquals("utm_source=friend&utm_medium=invite", CurryManagers.pref.getInstallReferrer().getReferrer());
	}
}
