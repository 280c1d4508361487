/*
 * Twice-daily task on a non-waking alarm that updates the sticker root through the sticker
 * manager. It retries after one hour when the update throws AsyncException.
 */
package com.obtazo.curry.background;

import android.app.AlarmManager;
import android.content.Context;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.client.AsyncException;

public class SyncStickerRootTask extends SchedulableTask implements BackgroundRunnable {

    private static final long serialVersionUID = 8297940689755712607L;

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
        try {
            CurryManagers.stickerManager.updateStickerRoot(context);
            // runSuccessfully sits inside the try, so a failed update never records a run time.
            runSuccessfully(context);
        } catch (AsyncException e) {
            runUnsuccessfully(context);
        }
    }
}
