/*
 * Holds an in-memory map of periodic tasks, keyed by class simple name, and drives them through
 * AlarmManager. Each alarm broadcast carries only a task key, which ScheduleAlarmReceiver passes
 * back here for lookup. A fired task runs only if an account exists and its interval has passed
 * since the last recorded success. The task then reports to scheduleNextTime, which records the
 * time and sets the next alarm, or to reschedue, which sets a retry alarm without recording a
 * time.
 */
package com.obtazo.curry.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.util.RemoteAccessLog;

import java.util.HashMap;
import java.util.Map;

public class Scheduler {

	public static final String SCHEDULE_TASK_KEY = "com.obtazo.curry.background.Scheduler.SCHEDULE_TASK_KEY";

	private static final RemoteAccessLog debugLogger = RemoteAccessLog.RemoteAccessLogFactory.getLogger();
	private static Scheduler instance = null;

	/**
	 * Starts at 1 and grows by one per registration, giving each task its own PendingIntent
	 * request code.
	 */
	private int alarmId = 1;
	private final Map<String, SchedulableTask> tasks = new HashMap<String, SchedulableTask>();

	public static Scheduler getInstance() {
		if (instance == null) {
			instance = new Scheduler();
		}
		return instance;
	}

	/**
	 * Find task to run in main looper
	 */
	public void findTaskToRun(Context context, Bundle bundle) {
		SchedulableTask task = getTaskFromBundle(bundle);
		if (task != null) {
			runScheduledTask(context, task);
		}
	}

	private int generateAlarmId() {
		return alarmId++;
	}

	public long getScheduleTaskLastRunTime(String taskKey) {
		return CurryManagers.pref.getScheduleTaskLastRunTime(taskKey);
	}
	
	private SchedulableTask getTaskFromBundle(Bundle bundle) {
		SchedulableTask task = null;
		// A missing key, or one not registered in this process, yields null, and findTaskToRun
		// then does nothing.
		if (bundle.containsKey(SCHEDULE_TASK_KEY)) {
			if (tasks.containsKey(bundle.getString(SCHEDULE_TASK_KEY))) {
				task = tasks.get(bundle.getString(SCHEDULE_TASK_KEY));
			}
		}
		return task;
	}
	
	public void init(Context context, long minimumAlarmInterval) {
		register(new TrackRelatedAppsTask());
		register(new SyncStickerRootTask());
		register(new ListSystemNoticesTask());
	    register(new C2DMRegisterIdUpdateTask());
		register(new S3EndPointPickTask());
		register(new RemoveMediaFileTask());
		register(new PurgeStickerCacheFileTask());
		scheduleAll(context, minimumAlarmInterval);
	}

	/**
	 * Register a task to be scheduled.
	 */
	public void register(SchedulableTask task) {
		debugLogger.debug("register: " + task.getKey(), "Scheduler");
		// Registering the same class again replaces its map entry and gives it a new alarm id.
		task.setAlarmId(generateAlarmId());
		tasks.put(task.getKey(), task);
	}

	/**
	 * Reschedule the task in the event of execution failure.
	 */
	public void reschedue(Context context, SchedulableTask task) {
		if (tasks.containsKey(task.getKey())) {
			debugLogger.debug(task.getKey() + " failed, reschedue", "Scheduler");
			// The last run time is left unchanged, so the retry still measures from the last
			// success. E.g. a 6-hour task that last succeeded at 00:00 and fails at 06:00 retries
			// at 07:00, sees 7 hours elapsed and runs again.
			schedule(context, task, System.currentTimeMillis() + task.getScheduleIntervalOnError());
		}
	}

	private void runScheduledTask(Context context, SchedulableTask task) {
		// Without an account the alarm is dropped and no new one is set for the task.
		if (CurryManagers.pref.isAccountExists()) {
			long lastRunTime = getScheduleTaskLastRunTime(task.getKey());
			long timeDiff = System.currentTimeMillis() - lastRunTime;
			// E.g. with a 6-hour interval and a last run 2 hours ago, the task is not run but
			// rescheduled for 4 hours from now.
			if (timeDiff < task.getScheduleInterval()) {
				debugLogger.debug(task.getKey() + " ignored because time diff: " + DateUtils.formatElapsedTime(timeDiff / 1000), "Scheduler");
				long nextTime = lastRunTime + task.getScheduleInterval();
				schedule(context, task, nextTime);
			} else {
				debugLogger.debug(task.getKey() + " triggered", "Scheduler");
				task.runInScheduler(context);
			}
		}
	}

	private void schedule(Context context, SchedulableTask task, long fireTime) {
		if (tasks.containsKey(task.getKey())) {
		    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		    Intent intent = new Intent(context.getApplicationContext(), ScheduleAlarmReceiver.class);
		    setTaskToBundle(intent, task);
		    // Each task always uses the same request code and intent, so each call replaces the
		    // task's earlier pending alarm instead of adding another.
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, task.getAlarmId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		    debugLogger.debug(task.getKey() + " am.set:" + task.getAlarmId() + " " + DateUtils.formatElapsedTime((fireTime - System.currentTimeMillis()) / 1000), "Scheduler");
		    am.set(task.getAlarmType(), fireTime, pendingIntent);
		}
	}
	
	private void scheduleAll(Context context, long minimumAlarmInterval) {
		int i = 1;
		for (SchedulableTask task : tasks.values()) {
			if (CurryManagers.pref.isAccountExists()) {
				// fireTime is an absolute time: the first task fires at minimumAlarmInterval +
				// 10,000 ms and the second at + 20,000 ms, in HashMap iteration order.
				schedule(context, task, minimumAlarmInterval + (i * 10000)); // stagger the tasks 10 seconds apart
				i++;
			}
		}
	}

	/**
	 * Schedule the next execution of the task after a prior successful
	 * execution.
	 */
	public void scheduleNextTime(Context context, SchedulableTask task) {
		if (tasks.containsKey(task.getKey())) {
			debugLogger.debug(task.getKey() + " succeeded, scheduleNextTime", "Scheduler");
			setScheduleTaskLastRunTime(task.getKey(), System.currentTimeMillis());
			schedule(context, task, System.currentTimeMillis() + task.getScheduleInterval());
		}
	}

	public void setScheduleTaskLastRunTime(String taskKey, long time) {
		CurryManagers.pref.setScheduleTaskLastRunTime(taskKey, time);
	}

	private void setTaskToBundle(Intent intent, SchedulableTask task) {
		intent.putExtra(SCHEDULE_TASK_KEY, task.getKey());
	}
}
