/*
 * Drives the app's alarm scheduling under Robolectric. A test registers an account, finds the
 * alarm armed for a task by the task key saved in that alarm's pending intent, then fires it by
 * hand through the receiver and, if one starts, the service. All helpers read the shadow of the
 * same application, so each firing first drains the queue of started services to tell whether this
 * alarm started one. Assertions read the last-run time from preferences and the alarm's new
 * trigger time, bounded by clock readings taken before and after the run.
 */
package com.obtazo.curry.background;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.FutureTask;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scheduler arms one alarm a task; ScheduleAlarmReceiver hands a due task to
 * BackgroundIntentService, which runs it and has the next run scheduled: after the task's interval
 * when it succeeds, after its error interval when it fails. An early alarm only moves the alarm.
 */
public class ScheduledTasksTest extends AppTest {

	/**
	 * Key of the task that most tests fire; the bounds below expect its interval to be twelve
	 * hours and its error interval one hour.
	 */
	private static final String TASK = "SyncStickerRootTask";
	/**
	 * One hour in milliseconds, so 12 * HOUR is 43,200,000.
	 */
	private static final long HOUR = 3600000L;

	private static Application app() {
		return (Application) RuntimeEnvironment.getApplication();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Scans every alarm the shadow alarm manager holds and compares the task key in its saved
	 * intent's extras; returns the first match, or null when no alarm carries that key.
	 */
	private static ShadowAlarmManager.ScheduledAlarm alarmOf(String taskKey) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (taskKey.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra(Scheduler.SCHEDULE_TASK_KEY))) {
				return alarm;
			}
		}
		return null;
	}

	/**
	 * The alarm goes off: the receiver runs, and the BackgroundIntentService it starts, if any, runs
	 * its intent on a worker thread. Returns whether a task ran.
	 */
	private static boolean fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		// Drains services started earlier, so the read after the receiver call sees only what this
		// call starts.
		while (shadowOf(app()).getNextStartedService() != null) {
		}
		// Calls the receiver directly with the intent the alarm would deliver, instead of
		// advancing the clock.
		new ScheduleAlarmReceiver().onReceive(app(), shadowOf(alarm.operation).getSavedIntent());
		Intent started = shadowOf(app()).getNextStartedService();
		// No started service means the receiver ran nothing, for example because the task was not
		// yet due.
		if (started == null) {
			return false;
		}
		assertEquals(BackgroundIntentService.class.getName(), started.getComponent().getClassName());
		// Builds and creates the service the intent names, so onHandleIntent runs on a created
		// instance.
		BackgroundIntentService service = Robolectric.buildService(BackgroundIntentService.class, started).create().get();
		FutureTask<Void> worker = new FutureTask<Void>(() -> service.onHandleIntent(started), null);
		new Thread(worker).start();
		// While the worker thread runs the task, the main looper is idled every 10 ms, so work the
		// task posts to the main thread still runs and the worker is not left waiting on it.
		while (!worker.isDone()) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// get rethrows a failure of the task, wrapped in an ExecutionException, which fails the
		// test.
		worker.get();
		return true;
	}

	/** Signs up by e-mail; the end of the registration arms the scheduler. */
	private static void registered(String email) throws Exception {
		AppRun.registerByEmail(backend, email);
		CurryManagers.registrationDaemon.finishRegistration();
	}

	@Test
	public void dueTaskRunsInTheBackgroundAndItsNextRunIsScheduled() throws Exception {
		registered("alarms@example.com");
		// Each of these seven tasks must have its own alarm after registration.
		for (String key : new String[] { "TrackRelatedAppsTask", "SyncStickerRootTask", "ListSystemNoticesTask", "C2DMRegisterIdUpdateTask",
				"S3EndPointPickTask", "RemoveMediaFileTask", "PurgeStickerCacheFileTask" }) {
			assertNotNull("no alarm for " + key, alarmOf(key));
		}
		// Clock reading taken before the run: the lower bound for the recorded last-run time.
		long before = System.currentTimeMillis();
		assertTrue(fire(alarmOf(TASK)));
		long lastRun = CurryManagers.pref.getScheduleTaskLastRunTime(TASK);
		assertTrue(lastRun >= before);
		long next = alarmOf(TASK).triggerAtTime;
		// Next trigger lies between lastRun + 43,200,000 and now + 43,200,000, which allows for
		// time spent in the run itself.
		assertTrue(next >= lastRun + 12 * HOUR && next <= System.currentTimeMillis() + 12 * HOUR);
		// the S3 end point pick times each download of the S3 stand-in's speed test file
		assertTrue(fire(alarmOf("S3EndPointPickTask")));
		// These log lines show that the speed test started and that no download failed.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("start testing s3")));
		assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("failed testing s3")));
	}

	@Test
	public void earlyAlarmOnlyMovesToTheEndOfTheInterval() throws Exception {
		registered("early@example.com");
		// Pretends the task ran two hours ago, so with a twelve-hour interval it is ten hours
		// early.
		long lastRun = System.currentTimeMillis() - 2 * HOUR;
		CurryManagers.scheduler.setScheduleTaskLastRunTime(TASK, lastRun);
		// false: the receiver started no service, so nothing ran.
		assertEquals(false, fire(alarmOf(TASK)));
		assertEquals(lastRun, CurryManagers.pref.getScheduleTaskLastRunTime(TASK));
		// The alarm moves to exactly lastRun + 12 hours, which is ten hours from now.
		assertEquals(lastRun + 12 * HOUR, alarmOf(TASK).triggerAtTime);
	}

	@Test
	public void failedTaskIsRetriedAfterItsErrorInterval() throws Exception {
		registered("unreachable@example.com");
		String urlPrefix = System.getProperty(Backend.URL_PREFIX_PROPERTY);
		// Points the backend at a loopback port, port 1, so the task's backend call fails.
		System.setProperty(Backend.URL_PREFIX_PROPERTY, "http://127.0.0.1:1/rpc-api");
		long before = System.currentTimeMillis();
		try {
			assertTrue(fire(alarmOf(TASK)));
		} finally {
			// Restored in finally because the system property outlives this test and would break
			// later ones.
			System.setProperty(Backend.URL_PREFIX_PROPERTY, urlPrefix);
		}
		// A failed run records no last-run time, so the value stays 0.
		assertEquals(0, CurryManagers.pref.getScheduleTaskLastRunTime(TASK));
		long retry = alarmOf(TASK).triggerAtTime;
		// Retry lies one hour after the failure, between before + HOUR and now + HOUR.
		assertTrue(retry >= before + HOUR && retry <= System.currentTimeMillis() + HOUR);
	}

	@Test
	public void withoutAnAccountNoAlarmIsSetAndNoTaskRuns() throws Exception {
		// Initialising the scheduler while no account is registered arms no alarm.
		CurryManagers.scheduler.init(app(), System.currentTimeMillis());
		assertNull(alarmOf(TASK));
		// With no alarm to take the intent from, the alarm's intent is built by hand.
		Intent alarm = new Intent(app(), ScheduleAlarmReceiver.class).putExtra(Scheduler.SCHEDULE_TASK_KEY, TASK);
		while (shadowOf(app()).getNextStartedService() != null) {
		}
		new ScheduleAlarmReceiver().onReceive(app(), alarm);
		// With no account, the receiver starts no service.
		assertNull(shadowOf(app()).getNextStartedService());
	}
}
