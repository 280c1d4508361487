/*
 * Scheduled task that runs every 4 hours on a waking alarm and trims the temp/sticker cache
 * directory, but only while the screen is off. Any exception from the trim is swallowed.
 */
package com.obtazo.curry.background;

import android.app.AlarmManager;
import android.content.Context;
import android.os.PowerManager;

import com.obtazo.curry.util.FileCacheManager;

public class PurgeStickerCacheFileTask extends SchedulableTask implements BackgroundRunnable {
    private static final String STICKER_TEMP_PATH = "temp/sticker";

    private static final long serialVersionUID = 5385467952761811183L;

    @Override
    public void runInBackground(Context context) {
        // purge sticker cache if screen off
        PowerManager pm = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
        boolean isScreenOn = pm.isScreenOn();
        if(!isScreenOn) {
            try {
                if (FileCacheManager.needToTrimTempDir()) {
                    // The size argument works out to 10 * 2048 * 1024 = 20,971,520.
                    FileCacheManager.trimTempDir(STICKER_TEMP_PATH, 10 * 2048 * 1024);
                }
            } catch (Exception e) {
                // ignore
            }
        }
        // Reached whether the screen was on, the trim was skipped or it threw, so the one-day
        // error interval is never used here.
        runSuccessfully(context);
    }

    @Override
    public int getAlarmType() {
        return AlarmManager.RTC_WAKEUP;
    }

    @Override
    public long getScheduleInterval() {
        return 14400000; // 4 hours
    }

    @Override
    public long getScheduleIntervalOnError() {
        return 86400000; // 1 day
    }

}
