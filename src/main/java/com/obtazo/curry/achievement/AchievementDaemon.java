/*
 * Fetches the user's achievements from the medal service for the default locale and derives views
 * of them: owned medals not yet accepted, and a medal's name by code. It also accepts a medal and
 * logs an analytics event. New-achievement queries are throttled by a last-query time kept in
 * preferences. notifyNewAchievement resets that time to zero, so the next listNewAchievements call
 * goes to the server.
 */
package com.obtazo.curry.achievement;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.model.achievement.AchievementDto;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AchievementDaemon {

    // 最小查询间隔: 1天
    private static final int EXPIRE_IN_ONE_DAY = 24 * 3600 * 1000;

    public IFuture<List<AchievementDto>> listAchievements(String uid) {
        return CurryManagers.medalService.listAchievements(uid, Locale.getDefault());
    }

    public IFuture<List<AchievementDto>> listNewAchievements() {
        // Time since the last query. A query 25 hours ago gives 90,000,000 ms, which exceeds
        // 86,400,000, so a sync happens; after a reset to 0 the elapsed time is the whole epoch
        // time, far above one day.
        long expiredTime = System.currentTimeMillis() - CurryManagers.pref.getLastQueryNewAchievementsTime();
        boolean canSync = expiredTime > EXPIRE_IN_ONE_DAY;

        if (!canSync) {
            return Futures.value(Collections.<AchievementDto>emptyList());
        } else {
            // The time is saved before the request starts, so a failing request still blocks
            // another query for a day.
            CurryManagers.pref.saveLastQueryNewAchievementsTime(System.currentTimeMillis());
            return listAchievements(CurryManagers.pref.getUid())
                    .map((input) -> {
                        List<AchievementDto> results = new ArrayList<>();
                        for (AchievementDto dto : input) {
                            // Keeps only medals the user owns but has not accepted yet.
                            if (!dto.isAccepted() && dto.isOwned()) {
                                results.add(dto);
                            }
                        }
                        return results;
                    });
        }
    }

    /**
     * 接受勋章
     */
    public IFuture<Void> accept(String medalCode) {
        return CurryManagers.medalService.accept(medalCode)
                .map((input) -> {
                    // The mapping sends the analytics event and passes the result through
                    // unchanged.
                    AnalyticsServices.getInstance().acceptMedal(medalCode);
                    return input;
                });
    }

    public void notifyNewAchievement() {
        CurryManagers.pref.saveLastQueryNewAchievementsTime(0);
        CurryManagers.notifyManager.notifyNewAchievement();
    }

    public IFuture<String> getMedalName(String medalCode) {
        return listAchievements(CurryManagers.pref.getUid())
                .map((achievements) -> {
                    for (AchievementDto achievement : achievements) {
                        if (achievement.getMedal().getCode().equals(medalCode)) {
                            return achievement.getMedal().getName();
                        }
                    }
                    // Empty string when no medal in the list has this code.
                    return "";
                });
    }
}
