/*
 * Walks every sticker category in order and, off the UI thread, finds or loads each sendable
 * sticker package for the current user, then shows a toast when it finishes.
 */
package com.obtazo.curry.setting.engineer;

import android.content.Context;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.setting.HelpSettingFragment;
import com.obtazo.curry.util.CurryUIs;

import java.util.List;

public final class EngineerRestoreStickerPackages extends EngineerAsyncTask<Void, Void> {
  private HelpSettingFragment helpSettingFragment;

  private EngineerRestoreStickerPackages(HelpSettingFragment helpSettingFragment,Context context) {
    super(context, "Restore sticker packages", "");
    this.helpSettingFragment = helpSettingFragment;
  }

  @Override
  protected Void doInBackground(Void... params) throws AsyncException, DomainException {
    List<String> categoryCodes = CurryManagers.stickerManager.listCategoriesByOrder();
    for (String categoryCode : categoryCodes) {
      List<String> packageCodes = CurryManagers.stickerManager.listSendableStickerPackageCodes(categoryCode);
      // Categories whose sendable list is null are skipped.
      if (packageCodes != null) {
        for (String packageCode : packageCodes) {
          // Uses the fragment's activity and the stored user id for every package; any exception
          // this call throws is not caught here and ends the loop.
          CurryManagers.stickerManager.findOrLoadStickerPackage(helpSettingFragment.getActivity(),CurryManagers.pref.getUid(), packageCode);
        }
      }
    }
    return null;
  }

  @Override
  protected void postExecuteSuccess(Void result) {
    CurryUIs.showToast(helpSettingFragment.getActivity(), "Restore complete");
  }

}
