/*
 * Shows the forum manager's recently interacted boards with their scores in an alert, one "title:
 * score" line each, with a button that clears the activity log table.
 */
package com.obtazo.curry.setting.engineer;

import android.content.DialogInterface;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.forum.model.board.BoardIdAndName;
import com.obtazo.curry.setting.HelpSettingFragment;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;

import java.util.List;
import java.util.Map;

public final class EnginnerListRecentInteractedBoards extends EngineerRunnable {
  private HelpSettingFragment helpSettingFragment;

  public EnginnerListRecentInteractedBoards(HelpSettingFragment helpSettingFragment) {
    super("List Recent Interacted Boards", null);
    this.helpSettingFragment = helpSettingFragment;
  }
  @Override
  public void run() {
    // The dialog is built inside the callback, so it appears only once the future supplies the
    // list.
    CurryManagers.forumManager.listRecentInteractedBoardsWithScore().consume((List<Map.Entry<BoardIdAndName, Integer>> boardsWithScores) -> {
      StringBuilder builder = new StringBuilder();
      for (Map.Entry<BoardIdAndName, Integer> boardAndScore : boardsWithScores) {
        builder.append(boardAndScore.getKey().getTitle());
        builder.append(": ");
        builder.append(boardAndScore.getValue());
        builder.append("\n");
      }
      // An empty list gives an empty message; CLEAN calls deleteActivityLogTable, and the dialog
      // is not refreshed afterwards.
      CustomAlertDialogBuilder
        .create(helpSettingFragment.getActivity())
        .setMessage(builder.toString())
        .setPositiveButton("OK", null)
        .setNegativeButton("CLEAN", (DialogInterface dialog, int which) -> {
          CurryManagers.forumManager.deleteActivityLogTable();
        }).show();
    });
  }
}
