/*
 * Offers a dialog that replays new-achievement animations using the user's real achievements. The
 * shared list is emptied and then filled from the achievement daemon's future. Each dialog choice
 * copies entries from it into a fresh list that is handed to NewAchievementDialogFragment.
 */
package com.obtazo.curry.setting.engineer;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.achievement.NewAchievementDialogFragment;
import com.obtazo.curry.model.achievement.AchievementDto;
import com.obtazo.curry.model.achievement.MedalDto;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.util.KeyValueAdapter;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EngineerShowMedalAnimation extends EngineerRunnable {
  private FragmentActivity fragmentActivity;

  public EngineerShowMedalAnimation(FragmentActivity fragmentActivity) {
    super("測試成就動畫", "");
    this.fragmentActivity = fragmentActivity;
  }

  @Override
  public void run() {
    // NORMAL and PRIME pick the achievements at positions 0 and 1 of the loaded list, not by medal
    // type; Play All is always the last index.
    final String[] values = {"NORMAL", "PRIME", "Play All"};
    final ArrayList<AchievementDto> achievementDtos = new ArrayList<AchievementDto>(Arrays.asList(
        new AchievementDto(true, 100L, new MedalDto("aCode", new ThumbnailUrl("http://dummyimage.com/80x80", null, null, null), "NORMAL", "aName", "aDesc")),
        new AchievementDto(true, 100L, new MedalDto("aCode", new ThumbnailUrl("http://dummyimage.com/80x80", null, null, null), "PRIME", "aName", "aDesc")),
        new AchievementDto(true, 100L, new MedalDto("aCode", new ThumbnailUrl("http://dummyimage.com/80x80", null, null, null), "PRIME", "aName", "aDesc"))));
    // Emptied before use, so only achievements loaded from the daemon are offered.
    achievementDtos.clear();
    IFuture<List<AchievementDto>> future = CurryManagers.achievementDaemon.listAchievements(CurryManagers.pref.getUid());
    // The callback adds into the same final list that the click handler reads, so a choice made
    // before the future delivers finds that list empty.
    future.consume((List<AchievementDto> list) -> achievementDtos.addAll(list));
    CustomAlertDialogBuilder.create(fragmentActivity).setAdapter(new KeyValueAdapter(values),
        (DialogInterface dialog, int which)-> {
            if (which == (values.length -1)) {
              // A copy, since the dialogs remove each medal shown, so the shared list stays whole.
              if (achievementDtos.isEmpty()) {
                return;
              }
              ArrayList<AchievementDto> playList = new ArrayList<>(achievementDtos);
              NewAchievementDialogFragment.createForEngineer(playList)
                .show(fragmentActivity.getSupportFragmentManager(), NewAchievementDialogFragment.class.getSimpleName());
            } else {
              // Guards short lists: with one achievement loaded, choosing PRIME (which 1) shows
              // nothing.
              if (which >= achievementDtos.size()) {
                return;
              }
              AchievementDto achievementDto = achievementDtos.get(which);
              // The entry gets its own mutable list, for the same reason Play All uses a copy.
              ArrayList<AchievementDto> testList = new ArrayList<>(Arrays.asList(achievementDto));
              NewAchievementDialogFragment.createForEngineer(testList)
                .show(fragmentActivity.getSupportFragmentManager(), NewAchievementDialogFragment.class.getSimpleName());
            }
          })
        .show();
  }
}
