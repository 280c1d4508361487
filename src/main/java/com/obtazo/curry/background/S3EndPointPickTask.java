/*
 * Scheduled task that runs the S3 endpoint picker every 3 days while holding a partial wake lock.
 * It schedules the next run according to the picker's boolean result.
 */
package com.obtazo.curry.background;

import android.app.AlarmManager;
import android.content.Context;
import android.os.PowerManager;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.storage.aws.S3EndPointPicker;

public class S3EndPointPickTask extends SchedulableTask implements BackgroundRunnable {

    private static final long serialVersionUID = -3894436189316383116L;

    private static final String WAKELOCK_KEY = "S3_END_POINT_PICK_TASK_ALARM_WAKE_LOCK";

    @Override
    public int getAlarmType() {
        return AlarmManager.RTC_WAKEUP;
    }

    @Override
    public long getScheduleInterval() {
        return 259200000; // 3 days
    }

    @Override
    public long getScheduleIntervalOnError() {
        // The retry delay is the time left until the saved next-pick time. With a saved time 2
        // hours ahead, the retry comes in 2 hours; a saved value of 0 gives a delay of 0.
        long savedNextTime = CurryManagers.pref.getNextPickS3EndPointTime();
        final long currentTime = System.currentTimeMillis();
        if (savedNextTime == 0) { // if not set, use current time
            savedNextTime = currentTime;
        }
        return savedNextTime - currentTime;
    }

    @Override
    public void runInBackground(Context context) {
        // obtain a partial wakelock
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
        // The wake lock keeps the CPU running during the pick, and the finally block releases it
        // even if the picker throws.
        wl.acquire();
        try {
            boolean result = (new S3EndPointPicker(CurryManagers.pref)).startPick();
            if (result) {
                runSuccessfully(context);
            } else {
                runUnsuccessfully(context);
            }
        } finally {
            if (wl.isHeld()) {
                wl.release();
            }
        }
    }
}
