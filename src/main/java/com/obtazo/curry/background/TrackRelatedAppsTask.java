/*
 * Daily task on a waking alarm that reports analytics: the multi-chat group count and, for each of
 * thirteen fixed package names, whether that package is installed. Each package maps to a short
 * label, and the results go to AnalyticsServices as a label-to-boolean map. The task records a
 * successful run every time.
 */
package com.obtazo.curry.background;

import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.analytics.AnalyticsServices;

import java.util.HashMap;
import java.util.Map;

public class TrackRelatedAppsTask extends SchedulableTask implements BackgroundRunnable {

    private static final long serialVersionUID = 8065143014806518126L;

    /**
     * Maps package name to analytics label. The static block fills it once, and afterwards it is
     * only read.
     */
    private static Map<String, String> matchingPackages = new HashMap<String, String>();

    static {
        matchingPackages.put("com.whatsapp", "whatsapp");
        matchingPackages.put("jp.naver.line.android", "line");
        matchingPackages.put("kik.android", "kik");
        matchingPackages.put("com.tencent.mm", "wechat");
        matchingPackages.put("com.kakao.talk", "kakao");
        matchingPackages.put("com.littleinc.MessageMe", "msgme");
        matchingPackages.put("com.facebook.orca", "fbmsg");
        matchingPackages.put("com.instagram.android", "instagram");
        matchingPackages.put("com.facebook.katana", "fb");
        matchingPackages.put("com.twitter.android", "twitter");
        matchingPackages.put("com.path", "path");
        matchingPackages.put("com.snapchat.android", "snapchat");
        matchingPackages.put("co.vine.android", "vine");
    }

    private static void trackRelatedApps(Context context) {
        PackageManager pkgMgr = context.getPackageManager();
        // Keyed by label; since no two packages share a label, it ends with thirteen entries, one
        // per package.
        Map<String, Boolean> result = new HashMap<String, Boolean>();
        for (Map.Entry<String, String> entry : TrackRelatedAppsTask.matchingPackages.entrySet()) {
            try {
                // getApplicationInfo throws NameNotFoundException for a package that is not
                // installed, so the catch records false and moves on. Reaching the put after the
                // catch means the package is installed.
                pkgMgr.getApplicationInfo(entry.getKey(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                result.put(entry.getValue(), false);
                continue;
            }
            result.put(entry.getValue(), true);
        }
        AnalyticsServices.getInstance().setHasApp(result);
    }

    @Override
    public int getAlarmType() {
        return AlarmManager.RTC_WAKEUP;
    }

    @Override
    public long getScheduleInterval() {
        return 86400000; // 1 day
    }

    @Override
    public long getScheduleIntervalOnError() {
        return 3600000; // 1 hour
    }

    @Override
    public void runInBackground(Context context) {
        // The multi-chat group count and installed related apps are reported here.
        AnalyticsServices.getInstance().setGroup(CurryManagers.chatGroupManager.getMultiChatGroupCount());
        trackRelatedApps(context);
        runSuccessfully(context);
    }
}
