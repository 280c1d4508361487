/*
 * Weekly task on a waking alarm that removes media files only when the matching preference is on,
 * and records a successful run either way.
 */
package com.obtazo.curry.background;

import android.app.AlarmManager;
import android.content.Context;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.util.FileCacheManager;

public class RemoveMediaFileTask extends SchedulableTask implements BackgroundRunnable {

    private static final long serialVersionUID = 1002784208778396037L;

    @Override
    public int getAlarmType() {
        return AlarmManager.RTC_WAKEUP;
    }

    @Override
    public long getScheduleInterval() {
        return 604800000; // 7 days
    }

    @Override
    public long getScheduleIntervalOnError() {
        return 86400000; // 24 hours
    }

    @Override
    public void runInBackground(Context context) {
        if (CurryManagers.pref.isRemoveMediaFiles()) {
            FileCacheManager.removeMediaFiles(context);
        }
        // The 24-hour error interval goes unused because this method never calls
        // runUnsuccessfully.
        runSuccessfully(context);
    }

}
