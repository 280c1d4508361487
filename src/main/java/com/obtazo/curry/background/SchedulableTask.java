package com.obtazo.curry.background;

import android.content.Context;

import java.io.Serializable;

/**
 * Holder of schedulable tasks. Every task in this class must also implement
 * {@link BackgroundRunnable} interface.
 */
public abstract class SchedulableTask implements Serializable {

	private static final long serialVersionUID = -47092468231824085L;

	/**
	 * Used as the PendingIntent request code, so each registered task needs its own value.
	 */
	private int alarmId;

	private boolean registeredInScheduler;

	public int getAlarmId() {
		return alarmId;
	}

	/**
	 * The simple class name is the key in the scheduler's task map and in the saved last-run
	 * times. Two task classes with the same simple name would share one entry.
	 */
	public String getKey() {
		return getClass().getSimpleName();
	}

	/**
	 * Get the AlarmManager type. Possible values:
	 * {@link android.app.AlarmManager#ELAPSED_REALTIME},
	 * {@link android.app.AlarmManager#ELAPSED_REALTIME_WAKEUP},
	 * {@link android.app.AlarmManager#RTC},
	 * {@link android.app.AlarmManager#RTC_WAKEUP}
	 */
	public abstract int getAlarmType();

	/**
	 * Get the interval of scheduling strategy. Exact time is not guaranteed to
	 * schedule the run of this task.
	 */
	public abstract long getScheduleInterval();

	/**
	 * Similar to {@link #getScheduleInterval()}. Instead, the interval value
	 * returned by this method is used for rescheduling upon failure.
	 * 
	 * If failure is incurred while running the task, you usually want to
	 * re-schedule the next run of this task immediately instead of the interval
	 * specified in {@link #getScheduleInterval()}. Hence, for scheduling, you
	 * usually want to use a shorter interval here, as using longer interval
	 * usually prolongs the time to recover from failure.
	 */
	public abstract long getScheduleIntervalOnError();
	
	public final boolean isRegisteredInScheduler() {
		return registeredInScheduler;
	}
	
	/**
	 * Run the {@link BackgroundRunnable} if task implements it.
	 */
	public void runInScheduler(Context context) {
		// A task that is not a BackgroundRunnable does nothing here and is never rescheduled.
		if (this instanceof BackgroundRunnable) {
			BackgroundIntentService.run(context, (BackgroundRunnable)this);
		}
	}

	/**
	 * Records the run time and sets the next alarm. A task that calls neither this nor
	 * runUnsuccessfully gets no further alarms.
	 */
	public void runSuccessfully(Context context) {
		Scheduler.getInstance().scheduleNextTime(context, this);
	}

	public void runUnsuccessfully(Context context) {
		Scheduler.getInstance().reschedue(context, this);
	}

	public void setAlarmId(int alarmId) {
		this.alarmId = alarmId;
		// Marks the task as registered; only Scheduler.register sets the id.
		registeredInScheduler = true;
	}

}
