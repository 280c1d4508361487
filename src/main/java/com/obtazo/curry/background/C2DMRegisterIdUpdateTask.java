/*
 * Scheduled task that registers the device for C2DM messages every 12 hours on a non-waking
 * wall-clock alarm.
 */
package com.obtazo.curry.background;

import android.app.AlarmManager;
import android.content.Context;

import com.google.android.c2dm.C2DMessaging;
import com.obtazo.curry.util.Logger;

/**
 * Update the C2DM registration id periodically
 */
public class C2DMRegisterIdUpdateTask extends SchedulableTask implements BackgroundRunnable {

	private static final long serialVersionUID = -6188776496419949109L;
	
    @Override
	public int getAlarmType() {
		return AlarmManager.RTC;
	}

	@Override
	public long getScheduleInterval() {
		return 43200000; // 12 hours
	}

	@Override
	public long getScheduleIntervalOnError() {
		return 3600000; // 1 hour
	}

	@Override
	public void runInBackground(Context context) {
		Logger.getInstance(C2DMessaging.class).debug(
				"schedule");
		C2DMessaging.register(context);
		// runSuccessfully is called unconditionally, so the one-hour error interval is never used
		// by this method.
		runSuccessfully(context);
	}
}
