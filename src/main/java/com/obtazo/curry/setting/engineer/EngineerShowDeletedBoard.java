/*
 * Toggles the stored show-deleted-article preference and shows its current on/off state as the
 * row's summary.
 */
package com.obtazo.curry.setting.engineer;

import com.obtazo.curry.CurryManagers;

public class EngineerShowDeletedBoard extends EngineerRunnable {

  public EngineerShowDeletedBoard() {
    super("Show Deleted Article", CurryManagers.pref.isShowDeleteArticle() ? "現在狀態：開啟" : "現在狀態：關閉");
  }
  @Override
  public void run() {
    // Reads the stored value back after flipping it, so the summary matches what was saved.
    CurryManagers.pref.setShowDeleteArticle(!CurryManagers.pref.isShowDeleteArticle());
    updateSummary(CurryManagers.pref.isShowDeleteArticle() ? "現在狀態：開啟" : "現在狀態：關閉");
  }
}
