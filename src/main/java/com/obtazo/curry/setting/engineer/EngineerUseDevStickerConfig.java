/*
 * Lets an engineer choose which sticker config revision the app loads. A dialog takes a number,
 * and a background task stores it in StickerManager's static devRevision and reloads the sticker
 * root. On success the row's summary is refreshed from that field.
 */
package com.obtazo.curry.setting.engineer;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.setting.HelpSettingFragment;
import com.obtazo.curry.sticker.model.StickerManager;
import com.obtazo.curry.util.RpcAsyncTask;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;

public final class EngineerUseDevStickerConfig extends EngineerRunnable {
  private HelpSettingFragment helpSettingFragment;

  public EngineerUseDevStickerConfig(HelpSettingFragment helpSettingFragment) {
    super("指定測試版的 sticker config", "");
    this.helpSettingFragment = helpSettingFragment;
    // Runs after super, so the summary shows the revision already in effect, even before the row
    // is bound.
    updateSummary(revision());
  }

  private String revision() {
    // A value of 0 means the published config; any other value, for example 10, yields "Use dev
    // revision:10".
    return StickerManager.devRevision == 0 ? "Published version" : "Use dev revision:" + StickerManager.devRevision;
  }

  @Override
  public void run() {
    // Borrows the nickname dialog layout only for its EditText.
    final View editView = LayoutInflater.from(helpSettingFragment.getActivity()).inflate(R.layout.dialog_edit_nickname, null);
    final EditText editText = (EditText) editView.findViewById(R.id.editNicknameEditText);
    editText.setText("10");
    CustomAlertDialogBuilder
        .create(helpSettingFragment.getActivity())
        .setTitle("Dev Revision:")
        .setMessage("輸入 0 的話就是使用目前發佈的版本，輸入 10 的話通常是我們用來測試即將上線 stickers 的版本")
        .setView(editView)
        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            new RpcAsyncTask<Void, Void, Void>(helpSettingFragment.getActivity()) {
              @Override
              protected Void doInBackground(Void... params) throws AsyncException, DomainException {
                int devRevision = 10;
                try {
                  // Non-numeric or empty input keeps the default of 10, so "abc" or "" gives 10.
                  devRevision = Integer.parseInt(editText.getText().toString());
                } catch (NumberFormatException e) {
                }
                // Set before updateStickerRoot so the reload uses the new revision.
                StickerManager.devRevision = devRevision;
                System.out.println(">>> devRevision:" + devRevision);
                CurryManagers.stickerManager.updateStickerRoot(helpSettingFragment.getActivity());
                return null;
              }

              @Override
              protected void postExecuteSuccess(Void result) {
                updateSummary(revision());
              }

              // The empty body replaces the base class's postExecute behavior for this task.
              @Override
              protected void postExecute() {
              }
            }.execute();
          }
        }).show();
  }
}
