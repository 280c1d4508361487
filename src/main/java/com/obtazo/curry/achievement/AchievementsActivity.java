/*
 * Hosts the achievements list fragment in the single-fragment container. CreateIntent builds the
 * launch intent with the achievements as a serializable extra, and reads them back from a bundle.
 */
package com.obtazo.curry.achievement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.SingleFragmentActivity;
import com.obtazo.curry.model.achievement.AchievementDto;

import java.util.ArrayList;
import java.util.List;

public class AchievementsActivity extends SingleFragmentActivity {

    @Override
    protected Class<? extends BaseFragment> getFragment() {
        return AchievementsFragment.class;
    }

    /**
     * Launchable Intent
     */
    public static class CreateIntent extends Intent {
        public CreateIntent(Context context, List<AchievementDto> achievementDtos) {
            super();
            setClass(context, AchievementsActivity.class);
            // Copied into an ArrayList, which is Serializable; an arbitrary List need not be.
            putExtra("achievements", new ArrayList<>(achievementDtos));
        }
        public static List<AchievementDto> getAchievements(Bundle bundle) {
            // Unchecked cast under the same key; returns null when the bundle has no such extra.
            return (List<AchievementDto>) bundle.getSerializable("achievements");
        }
    }
}
