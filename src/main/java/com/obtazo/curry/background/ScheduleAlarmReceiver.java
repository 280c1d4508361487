/*
 * Receives scheduler alarm broadcasts and hands their extras, which hold the task key, to the
 * scheduler to run the task.
 */
package com.obtazo.curry.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtazo.curry.CurryManagers;

public class ScheduleAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		CurryManagers.scheduler.findTaskToRun(context, intent.getExtras());
	}

}
